/*
 * Bottom action bar for album selection that turns AlbumOperation values into clickable buttons.
 * update() picks one of two layouts: two text buttons with fixed delete and recover operations for
 * the recycle bin, or up to five icon slots filled in order from the given operation list. Each
 * button's tag holds its AlbumOperation, and every click handler reports that tag through
 * IOnClickListener. Because of this, update() must run before clicks carry a useful operation. A
 * separate download text button is shown only under conditions checked in update() and always
 * reports DOWNLOAD.
 */
package com.melsatra.insta360.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.album.mvp.group.model.AlbumOperation;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;

import java.util.ArrayList;
import java.util.List;

public class AlbumOperationView extends FrameLayout {

    /**
     * Exactly two text buttons, in layout order; update() addresses them directly as index 0
     * (delete) and index 1 (recover).
     */
    List<TextView> mTvLists = new ArrayList<>();
    /**
     * Five icon slots in layout order; update() assigns the operation at list index i to slot i.
     */
    List<ImageView> mIvLists = new ArrayList<>();
    TextView mTvDownload;
    private LinearLayout mGroupIv;
    private LinearLayout mGroupTv;
    private IOnClickListener mOnClickListener;

    public AlbumOperationView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AlbumOperationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumOperationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type, so it does not
     * replace the frame's own View click listener.
     */
    public void setOnClickListener(IOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the returned view is this frame, so the lookups below search the
        // inflated children.
        View view = inflater.inflate(R.layout.view_operation, this, true);
        mIvLists.add((ImageView) view.findViewById(R.id.view_operation1));
        mIvLists.add((ImageView) view.findViewById(R.id.view_operation2));
        mIvLists.add((ImageView) view.findViewById(R.id.view_operation3));
        mIvLists.add((ImageView) view.findViewById(R.id.view_operation4));
        mIvLists.add((ImageView) view.findViewById(R.id.view_operation5));
        mTvLists.add((TextView) view.findViewById(R.id.view_operation_tv1));
        mTvLists.add((TextView) view.findViewById(R.id.view_operation_tv2));
        mTvDownload = ((TextView) (view.findViewById(R.id.view_operation_tv_download)));
        mGroupIv = ((LinearLayout) view.findViewById(R.id.view_operation_iv_group));
        mGroupTv = ((LinearLayout) view.findViewById(R.id.view_operation_tv_group));
        mTvDownload.setText(FrameworksStringUtils.getInstance().getString(R.string.save_to_app));

        for (ImageView imageView : mIvLists) {
            // The slot's tag, set in update(), decides which operation is reported; disabled icons
            // are ignored, so an empty selection produces no callbacks.
            imageView.setOnClickListener(v -> {
                if (mOnClickListener != null && v.isEnabled()) {
                    mOnClickListener.onClickOperation((AlbumOperation) v.getTag());
                }
            });
        }
        for (TextView textView : mTvLists) {
            // Unlike the icons, the text buttons report even when disabled, because update() never
            // changes their enabled state.
            textView.setOnClickListener(v -> {
                if (mOnClickListener != null) {
                    mOnClickListener.onClickOperation((AlbumOperation) v.getTag());
                }
            });

        }
        // Reports DOWNLOAD directly rather than reading a tag.
        mTvDownload.setOnClickListener(v -> {
            mOnClickListener.onClickOperation(AlbumOperation.DOWNLOAD);
        });

    }

    public void update(IWorkRepository.Location location, IWorkRepository.Type type, List<AlbumOperation> operation, List<IWork> selectWorkList) {
        // The download text appears only when all three conditions hold: the location is not ALL,
        // the list contains DOWNLOAD, and the app style is GO; in every other case it is hidden.
        if (location !=  IWorkRepository.Location.ALL && operation.contains(AlbumOperation.DOWNLOAD) && Album.getInstance().getDependency().getStyle() == IAlbumDependency.Style.GO) {
            mTvDownload.setVisibility(VISIBLE);
        } else {
            mTvDownload.setVisibility(GONE);
        }
        // Recycle-bin mode ignores the operation list and shows only the two fixed text buttons.
        if (type == IWorkRepository.Type.RECYCLE_BIN) {
            mGroupIv.setVisibility(GONE);
            mGroupTv.setVisibility(VISIBLE);
            // Only the label text depends on the selection: one or more selected works gives the
            // single-item labels, an empty selection gives the all-items labels, and the tags stay
            // the same.
            boolean isSelect = selectWorkList.size() > 0;

            mTvLists.get(0).setText(FrameworksStringUtils.getInstance().getString(isSelect ? R.string.album_delete_single : R.string.album_delete_all));
            mTvLists.get(0).setTag(AlbumOperation.DELETE);

            mTvLists.get(1).setText(FrameworksStringUtils.getInstance().getString(isSelect ? R.string.album_recover_single : R.string.album_recover_all));
            mTvLists.get(1).setTag(AlbumOperation.REMOVE_FROM_TRASH);

        } else {
            mGroupIv.setVisibility(VISIBLE);
            mGroupTv.setVisibility(GONE);

            // Example: with three operations, slots 0 to 2 become visible and tagged and slots 3
            // and 4 are hidden; operations past the fifth get no slot.
            for (int i = 0; i < mIvLists.size(); i++) {
                if (i < operation.size()) {
                    mIvLists.get(i).setVisibility(VISIBLE);
                    mIvLists.get(i).setTag(operation.get(i));
                    updateOperationIcon(location, operation.get(i), mIvLists.get(i));
                } else {
                    mIvLists.get(i).setVisibility(GONE);
                }
            }

            // Runs after updateOperationIcon, which enables every recognised slot, so the enabled
            // state set here wins. Null entries are skipped because their slot was already
            // disabled as blank.
            for (AlbumOperation o : operation) {
                if (o != null) {
                    setOperationEnable(o, getOperationEnable(location, type, o, selectWorkList));
                }
            }
        }
    }

    /**
     * An operation is enabled exactly when at least one work is selected; the location, type and
     * operation do not change the result.
     */
    private boolean getOperationEnable(IWorkRepository.Location location, IWorkRepository.Type type, AlbumOperation operation, List<IWork> data) {
        return data.size() > 0;
    }

    private void setOperationEnable(AlbumOperation albumOperation, boolean isEnable) {
        for (ImageView imageView : mIvLists) {
            // Hidden slots are skipped so tags left from an earlier update are not touched.
            // Identity comparison works because enum constants are single instances; a duplicated
            // operation updates every slot holding it.
            if (imageView.getVisibility() == VISIBLE && imageView.getTag() != null && imageView.getTag() == albumOperation) {
                imageView.setEnabled(isEnable);
            }
        }
    }

    /**
     * 由于不同operation共用一个view，所以需要对view的内容重新赋值
     */
    private void updateOperationIcon(IWorkRepository.Location location, AlbumOperation operation, ImageView imageView) {

        // -1 marks "no icon". It is kept for null and for any operation the switch does not list;
        // several operations share one selector drawable.
        int res = -1;
        if (operation != null) {
            switch (operation) {
                case STAR:
                    res = R.drawable.album_collect_selector;
                    break;
                case CANCEL_STAR:
                    res = R.drawable.album_discollect_selector;
                    break;
                case EXPORT:
                case SHARE:
                    res = R.drawable.album_export_selector;
                    break;
                case DELETE:
                    res = R.drawable.album_delete_selector;
                    break;
                case MOVE_TO_TRASH:
                    res = R.drawable.album_delete_selector;
                    break;
                case REMOVE_FROM_TRASH:
                    res = R.drawable.album_recover;
                    break;
                case DOWNLOAD:
                    res = R.drawable.album_download_selector;
                    break;
            }
        }

        // A blank slot is disabled and shown as transparent but keeps the visibility set by the
        // caller, so it still takes up its place in the row.
        if (res == -1) {
            imageView.setEnabled(false);
            imageView.setImageResource(R.color.transparent);
        } else {
            imageView.setEnabled(true);
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(res);
        }
    }


    public interface IOnClickListener {
        void onClickOperation(AlbumOperation operation);
    }

}
