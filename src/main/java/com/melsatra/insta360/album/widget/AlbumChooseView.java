/*
 * Shows two checkboxes that let the user choose whether to delete the app-side copies, the
 * camera-side copies, or both, for a set of works. setData sorts the works into two lists, hides a
 * box whose list is empty, forces the other box on when only one box is visible, and labels each
 * visible box with its count and total size. The delete getters then check each box's state and
 * return the matching list.
 */
package com.melsatra.insta360.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.melsatra.insta360.album.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumChooseView extends LinearLayout {

    private CheckBox mCheckBoxLocal;
    private CheckBox mCheckBoxCamera;

    /**
     * Filled only by the posted runnable in setData; until that runnable runs, the getters see the
     * previous contents.
     */
    private List<IWork> mLocalWorks = new ArrayList<>();
    private List<IWork> mCameraWorks = new ArrayList<>();

    public AlbumChooseView(Context context) {
        super(context);
        initView();
    }

    public AlbumChooseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_album_choose, this, true);
        mCheckBoxCamera = view.findViewById(R.id.album_choose_camera);
        mCheckBoxLocal = view.findViewById(R.id.album_choose_app);

    }

    public void setData(List<IWork> works) {
        // Deferred with post, so the lists and boxes change on a later pass of the UI thread, not
        // before setData returns.
        post(() -> {

            mLocalWorks.clear();
            mCameraWorks.clear();

            for (IWork work : works) {
                // The two lists are not exclusive: a work that has both copies lands in both
                // lists.
                if (work.containLocalWork()) mLocalWorks.add(work);

                if (work.containCameraWork()) mCameraWorks.add(work);
            }

            if (mLocalWorks.isEmpty()) {
                mCheckBoxLocal.setVisibility(GONE);
            } else {
                mCheckBoxLocal.setVisibility(VISIBLE);
            }

            if (mCameraWorks.isEmpty()) {
                mCheckBoxCamera.setVisibility(GONE);
            } else {
                mCheckBoxCamera.setVisibility(VISIBLE);
            }

            // With no camera copies only the local box remains, so it is checked and locked on. If
            // both lists are empty, both boxes end up checked and disabled but hidden.
            if (mCheckBoxCamera.getVisibility() == GONE) {
                mCheckBoxLocal.setChecked(true);
                mCheckBoxLocal.setEnabled(false);
            } else {
                mCheckBoxLocal.setEnabled(true);
                long totalSize = 0;
                for (IWork work : mCameraWorks) {
                    totalSize += work.getTotalSize();
                }
                // The label gets the camera count and summed size; for example, three works of
                // 1000 each give 3 and the formatted form of 3000.
                mCheckBoxCamera.setText(FrameworksStringUtils.getInstance().getString(R.string.album_delete_files_in_camera, mCameraWorks.size(), FrameworksSystemUtils.getFormattedSize(totalSize, 1)));
            }

            if (mCheckBoxLocal.getVisibility() == GONE) {
                mCheckBoxCamera.setChecked(true);
                mCheckBoxCamera.setEnabled(false);
            } else {
                mCheckBoxCamera.setEnabled(true);
                long totalSize = 0;
                for (IWork work : mLocalWorks) {
                    totalSize += work.getTotalSize();
                }
                mCheckBoxLocal.setText(FrameworksStringUtils.getInstance().getString(R.string.album_delete_files_in_app, mLocalWorks.size(), FrameworksSystemUtils.getFormattedSize(totalSize, 1)));
            }
        });
    }

    public List<IWork> getDeleteLocalWorks() {
        if (mCheckBoxLocal.isChecked()) {
            // Returns the field itself, so a later setData clears and refills the list the caller
            // holds.
            return mLocalWorks;
        }
        return new ArrayList<>();
    }

    public List<IWork> getDeleteCameraWorks() {
        if (mCheckBoxCamera.isChecked()) {
            return mCameraWorks;
        }
        return new ArrayList<>();
    }

}
