/*
 * Lists speed options in a RecyclerView. Each row shows the item's text, with a hyperlapse tag
 * appended to the item whose value equals the given hyperlapse speed. The enabled flag greys every
 * row and blocks clicks. The listener receives the clicked position and item. The list is held by
 * reference, and getData returns that same list.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.List;

public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.MyViewHolder> {

    private List<SpeedItem> mSpeedItemList;
    private IOnItemClickListener mOnItemClickListener;
    private boolean mEnabled = true;
    /**
     * Compared with exact float equality against each item's value.
     */
    private float mHyperlapseSpeed;

    public interface IOnItemClickListener {
        void onItemClick(int position, SpeedItem model);
    }

    public SpeedAdapter(List<SpeedItem> speedItems, float hyperlapseSpeed, IOnItemClickListener onItemClickListener) {

        super();

        this.mSpeedItemList = speedItems;
        this.mHyperlapseSpeed = hyperlapseSpeed;
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setEnabled(boolean enabled) {
        // Rebinding every row happens only when the flag actually changes.
        if (mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
        notifyDataSetChanged();
    }

    public List<SpeedItem> getData() {
        return mSpeedItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the application context means the rows take their styling from the
        // application theme rather than the parent's context.
        Context context = FrameworksApplication.getInstance();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recyclerview_item_speed, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final SpeedItem speedItem = mSpeedItemList.get(holder.getAdapterPosition());
        String content = speedItem.getText();

        // For example, with a hyperlapse speed of 2.0 only the item whose value is exactly 2.0
        // gets the suffix.
        if (mHyperlapseSpeed == speedItem.getValue()) {
            content += "(hyperlapse)";
        }

        holder.mText.setText(content);
        // White when enabled and grey when disabled; setEnabled rebinds the rows so this colour
        // updates.
        holder.mText.setTextColor(Color.parseColor(mEnabled ? "#FFFFFF" : "#666666"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so changes to the list after binding are
                // respected.
                int adapterPosition = holder.getAdapterPosition();
                // Disabled adapters ignore clicks, and NO_POSITION skips holders that are being
                // removed.
                if (mOnItemClickListener != null && mEnabled && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(adapterPosition, mSpeedItemList.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSpeedItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView mText;

        public MyViewHolder(View view) {
            super(view);

            mText = view.findViewById(R.id.recycler_view_item_speed);
        }

    }

}
