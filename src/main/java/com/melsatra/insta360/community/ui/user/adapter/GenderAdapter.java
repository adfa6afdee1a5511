/*
 * Lists three gender choices in a RecyclerView and marks one row with a tick. The selection is
 * held as a row position, and setSelectedGender and getSelectedGender translate between that
 * position and an outside code. In that code, 0 and 1 pick the second and third rows and any other
 * value means the first row. Tapping a row moves the tick.
 */
package com.melsatra.insta360.community.ui.user.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import java.util.ArrayList;
import java.util.List;

public class GenderAdapter extends BGARecyclerViewAdapter<String> {

    /**
     * Row position of the ticked choice: 0 for not set, 1 for male and 2 for female, following the
     * order the constructor builds the list in.
     */
    private int mSelectedGender;

    public GenderAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_item_gender);
        mContext = context;

        List<String> mData = new ArrayList<>();
        mData.add(FrameworksStringUtils.getInstance().getString(R.string.not_set));
        mData.add(FrameworksStringUtils.getInstance().getString(R.string.male));
        mData.add(FrameworksStringUtils.getInstance().getString(R.string.female));
        addMoreData(mData);
    }

    /**
     * Maps code to row: 0 becomes row 1, 1 becomes row 2, and any other value such as -1 becomes
     * row 0. It then redraws every row so the tick moves.
     */
    public void setSelectedGender(int gender) {
        switch (gender) {
            case 0:
                mSelectedGender = 1;
                break;
            case 1:
                mSelectedGender = 2;
                break;
            default:
                mSelectedGender = 0;
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Reverses setSelectedGender: row 0 gives -1, row 1 gives 0 and row 2 gives 1, so a code of 7
     * passed in comes back as -1.
     */
    public int getSelectedGender() {
        switch (mSelectedGender) {
            case 0:
                return -1;
            case 1:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final String item) {
        if(mSelectedGender == position) {
            helper.getImageView(R.id.iv_gender_tick).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getImageView(R.id.iv_gender_tick).setImageDrawable(null);
        }
        helper.getTextView(R.id.tv_gender).setText(item);
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound; redrawing all rows is what
                // clears the tick from the previous choice.
                mSelectedGender = position;
                notifyDataSetChanged();
            }
        });
    }
}
