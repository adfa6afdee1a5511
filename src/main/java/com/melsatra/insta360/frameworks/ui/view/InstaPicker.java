/*
 * A bottom dialog with one or two scrolling wheels of strings, plus cancel and confirm buttons, an
 * optional description and an optional checkbox. Callers set the data, initial positions, texts
 * and a listener before showing it; onCreateDialog reads the cancel and full-screen flags, and
 * onViewCreated builds both RecyclerViews through initRecycleView. Each wheel pads its ends so the
 * first and last rows can sit in the middle, snaps to the nearest row when scrolling stops, and
 * fades and shrinks rows by their distance from the middle. getCurrentItem reads the centred row
 * for every listener callback, and the mIsSelectedOK flag decides whether closing reports a
 * confirm or a cancel.
 */
package com.melsatra.insta360.frameworks.ui.view;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Picker(单个 或者 两个)
 **/
public class InstaPicker extends DialogFragment {

    //item高度
    private static int BASE_ITEM_HEIGHT = FrameworksSystemUtils.dp2px(34f);

    //数据源
    private List<String> mDataList = new ArrayList<>();

    //RecyclerView
    private RecyclerView mRecyclerView;

    //数据源2
    private List<String> mDataList2 = new ArrayList<>();

    //RecyclerView2
    private RecyclerView mRecyclerView2;

    //初始化位置
    private int mInitializePosition = 0;

    //初始化位置2
    private int mInitializePosition2 = 0;

    //是否可取消
    private boolean mIsCancelable = true;

    //是否全屏
    private boolean mIsFullScreen = false;

    //选择回调
    private IPickerListener mPickerListener;

    //CheckBox默认是否被选中
    private boolean mDefaultChecked = false;

    //自定义确定按钮文字
    private String mConfirmText = "";

    //描述文字
    private String mDescritionText = "";

    //自定义checkBox文字
    private String mCheckboxText = "";

    //是否选中ok
    private boolean mIsSelectedOK = false;

    private TextView mCancelBtn;
    private TextView mConfirmBtn;
    private TextView mTvDescription;
    private CheckBox mCheckBox;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.insta_picker);
        dialog.setCancelable(mIsCancelable);
        dialog.setCanceledOnTouchOutside(mIsCancelable);
        // The overridden setCancelable only stores the flag, so the superclass version is called
        // directly to hand it to the DialogFragment; calling setCancelable after the dialog exists
        // does not change the dialog.
        super.setCancelable(mIsCancelable);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // In full screen the navigation bar stays hidden and returns only briefly after a swipe,
        // as the immersive-sticky flag defines.
        if (mIsFullScreen) {
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the full width, fits
        // its content in height and sits at the bottom.
        attributes.width = -1;
        attributes.height = -2;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_insta_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View dialogView, @Nullable Bundle savedInstanceState) {
        //初始化View
        mRecyclerView = (RecyclerView) dialogView.findViewById(R.id.insta_picker_list);
        mRecyclerView2 = (RecyclerView) dialogView.findViewById(R.id.insta_picker_list2);
        mCancelBtn = (TextView) dialogView.findViewById(R.id.insta_picker_cancel);
        mConfirmBtn = (TextView) dialogView.findViewById(R.id.insta_picker_confirm);
        mTvDescription = (TextView) dialogView.findViewById(R.id.insta_picker_description);
        mCheckBox = (CheckBox) dialogView.findViewById(R.id.insta_picker_check_box);

        //初始化值
        mCancelBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.insta_picker_cancel));
        // An empty custom confirm text means the default string resource is shown instead.
        if (TextUtils.isEmpty(mConfirmText)) {
            mConfirmBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.insta_picker_confirm));
        } else {
            mConfirmBtn.setText(mConfirmText);
        }
        if (TextUtils.isEmpty(mDescritionText)) {
            mTvDescription.setVisibility(View.GONE);
        } else {
            mTvDescription.setVisibility(View.VISIBLE);
            mTvDescription.setText(mDescritionText);
        }
        if (TextUtils.isEmpty(mCheckboxText)) {
            mCheckBox.setVisibility(View.GONE);
        } else {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(mCheckboxText);
        }
        // The default check state is applied before the change listener is attached below, so it
        // does not fire onCheckboxChanged.
        mCheckBox.setChecked(mDefaultChecked);

        //自身逻辑
        mCancelBtn.setOnClickListener(v -> dismissAllowingStateLoss());
        // mIsSelectedOK is set before dismissing so that onDestroyView does not also report a
        // cancel. An empty second list selects the one-value callback, and a non-empty one selects
        // the two-value callback.
        mConfirmBtn.setOnClickListener(v -> {
            mIsSelectedOK = true;
            if (mPickerListener != null) {
                if (mDataList2.isEmpty()) {
                    mPickerListener.onSelectedConfirm(getCurrentItem(mRecyclerView));
                } else {
                    mPickerListener.onSelectedConfirm(getCurrentItem(mRecyclerView), getCurrentItem(mRecyclerView2));
                }
            }
            dismissAllowingStateLoss();
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPickerListener != null) {
                    mPickerListener.onCheckboxChanged(isChecked);
                }
            }
        });
        //RecyclerView
        initRecycleView(mRecyclerView, mDataList);
        //RecyclerView2
        if (mDataList2.isEmpty()) {
            mRecyclerView2.setVisibility(View.GONE);
        } else {
            //屏幕一分为二
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            // Each wheel takes half of FrameworksSystemUtils.getScreenSize()[0]; with 1080 there,
            // each gets 540.
            layoutParams.width = FrameworksSystemUtils.getScreenSize()[0] / 2;
            mRecyclerView.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams2 = mRecyclerView2.getLayoutParams();
            layoutParams2.width = FrameworksSystemUtils.getScreenSize()[0] / 2;
            mRecyclerView2.setLayoutParams(layoutParams2);
            //setupRecyclerView2
            initRecycleView(mRecyclerView2, mDataList2);
        }
    }

    /**
     * Called once per RecyclerView. The listeners tell the wheels apart by comparing against
     * mRecyclerView, so any other list uses the second-wheel callback and initial position.
     */
    private void initRecycleView(final RecyclerView recyclerView, List<String> list) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new InstaPickerAdapter(list));
        // The decoration pads the ends so that row 0 starts centred; every offset below assumes
        // that rows are exactly BASE_ITEM_HEIGHT tall.
        recyclerView.addItemDecoration(new InstaPickerItemDecoration(list));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // With 34px rows in a 170px list, the centre slot's top is at 68px. A first child
                // at y 58 gives (58 - 68) % 34 = -10, which is normalised to 24; 24 is more than
                // half a row, so the list scrolls by -10 and the child lands at 68. At y 78 the
                // remainder is 10, so the list scrolls 10 forward.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //由于第一个item已经是居中的,所以逻辑看起来会比较拗口
                    int virtualPosition = (int) ((recyclerView.getChildAt(0).getY() -
                            ((recyclerView.getHeight() - BASE_ITEM_HEIGHT) / 2f)) % BASE_ITEM_HEIGHT);
                    // Java's % keeps the sign of the dividend, so a negative remainder is moved
                    // into the range 0 to one row height.
                    if (virtualPosition < 0) {
                        virtualPosition += BASE_ITEM_HEIGHT;
                    }
                    // A zero remainder means a row is already centred, so no snap is started.
                    if (virtualPosition != 0) {
                        if (virtualPosition <= BASE_ITEM_HEIGHT / 2) {
                            recyclerView.smoothScrollBy(0, virtualPosition);
                        } else {
                            recyclerView.smoothScrollBy(0, virtualPosition - BASE_ITEM_HEIGHT);
                        }
                    }

                    //之前设定过中心点的坐标为此item视觉中央，故调用getCurrentItem方法后可以正确获取中间的itemPosition
                    if (mPickerListener != null) {
                        // A snap started above ends in another idle state, so onPick or onPick2
                        // can be called again for the same gesture.
                        if (recyclerView == mRecyclerView) {
                            mPickerListener.onPick(getCurrentItem(recyclerView));
                        } else {
                            mPickerListener.onPick2(getCurrentItem(recyclerView));
                        }
                    }


                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                //改变中心点scale和alpha
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View childAt = recyclerView.getChildAt(i);
                    // itemScrollRate is the distance from the centre slot measured in rows. A
                    // centred row gets rate 0, scale 1 and alpha 1; a row one row away gets scale
                    // 0.9 and alpha 0.3; a row two rows away gets scale 0.8 and alpha 0.1.
                    float itemScrollRate = Math.abs((childAt.getY() - ((recyclerView.getHeight() -
                            BASE_ITEM_HEIGHT) / 2f)) / BASE_ITEM_HEIGHT);
                    float scaleXAndY = 1 - 0.1f * itemScrollRate;
                    childAt.setScaleX(scaleXAndY);
                    childAt.setScaleY(scaleXAndY);
                    float alphaValue = 1 - 0.95f * itemScrollRate + 0.25f * itemScrollRate * itemScrollRate;
                    childAt.setAlpha(Math.max(0, alphaValue));
                }
            }
        });
        // Runs once, after the first layout with a known size. Row 0 already sits in the centre,
        // so scrolling by position × row height centres the requested row; for example, position 3
        // with 34px rows scrolls 102px. The listener then removes itself.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView.isLaidOut()) {
                    if (recyclerView == mRecyclerView) {
                        recyclerView.scrollBy(0, mInitializePosition * BASE_ITEM_HEIGHT);
                    } else {
                        recyclerView.scrollBy(0, mInitializePosition2 * BASE_ITEM_HEIGHT);
                    }
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any close without confirm, such as the cancel button, the back key or an outside touch
        // when cancelable, is reported here with the wheels' current rows; in single-wheel mode
        // the second value is 0.
        if (!mIsSelectedOK) {
            if (mPickerListener != null) {
                mPickerListener.onSelectedCancel(getCurrentItem(mRecyclerView), getCurrentItem(mRecyclerView2));
            }
        }
        // Resetting the flag lets the same instance report a cancel again if it is shown a second
        // time.
        mIsSelectedOK = false;
    }

    /**
     * 获取recyclerView位于中间位置的itemPosition
     */
    private int getCurrentItem(RecyclerView recyclerView) {
        // centerY is the top a centred row would have. A child counts as centred when its top lies
        // within half a row of centerY, and the first such child in layout order wins. With no
        // match, for example on an empty list, the method returns 0, which is also a valid first
        // position.
        float centerY = (recyclerView.getHeight() - BASE_ITEM_HEIGHT) / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childAt = recyclerView.getChildAt(i);
            if (Math.abs(childAt.getY() - centerY) <= (BASE_ITEM_HEIGHT / 2f)) {
                return recyclerView.getChildAdapterPosition(childAt);
            }
        }
        return 0;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
    }

    @Override
    public boolean isCancelable() {
        return mIsCancelable;
    }

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created.
     */
    public void setFullScreen(boolean fullScreen) {
        mIsFullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * 设置数据源
     */
    public void setDataList(List<String> dataList) {
        // The given list itself is kept and later handed to the adapter and the decoration;
        // setting a new list after the view is created does not reach the adapter that is already
        // built.
        this.mDataList = dataList;
    }

    /**
     * 设置数据源
     */
    public <T> void setDataList(List<T> dataList, IConvertFunc<T, String> convertFunc) {
        // Converts each element, in order, into a new list, calling convertFunc once per element.
        this.mDataList = new ArrayList<>();
        for (T t : dataList) {
            this.mDataList.add(convertFunc.convert(t));
        }
    }

    /**
     * 设置数据源2
     */
    public void setDataList2(List<String> dataList2) {
        // Follows the same rules as setDataList; a non-empty second list switches the picker to
        // two wheels and to the two-value confirm callback.
        this.mDataList2 = dataList2;
    }

    /**
     * 设置数据源2
     */
    public <T> void setDataList2(List<T> dataList2, IConvertFunc<T, String> convertFunc) {
        this.mDataList2 = new ArrayList<>();
        for (T t : dataList2) {
            this.mDataList2.add(convertFunc.convert(t));
        }
    }

    /**
     * 设置初始化位置
     */
    public void setInitializePosition(int initializePosition) {
        // Read once by the global layout listener in initRecycleView, so a later change has no
        // effect on a wheel that is already shown.
        this.mInitializePosition = initializePosition;
    }

    /**
     * 设置初始化位置2
     */
    public void setInitializePosition2(int initializePosition2) {
        this.mInitializePosition2 = initializePosition2;
    }

    /**
     * 设置选择事件回调
     */
    public void setPickerListener(IPickerListener pickerListener) {
        mPickerListener = pickerListener;
    }

    /**
     * 自定义确定按钮文字
     */
    public void setConfirmText(String confirmText) {
        // Before the view exists, only the field is set. Afterwards the button is updated
        // directly, and an empty value is shown as empty rather than replaced by the default text.
        mConfirmText = confirmText;
        if (mConfirmBtn != null) {
            mConfirmBtn.setText(mConfirmText);
        }
    }

    /**
     * 自定义上方描述文字
     */
    public void setDescriptionText(String descriptionText) {
        // On a created view this changes only the text; whether the description is visible was
        // decided in onViewCreated from the text it had at that time.
        mDescritionText = descriptionText;
        if (mTvDescription != null) {
            mTvDescription.setText(mDescritionText);
        }
    }

    /**
     * 设置checkbox文字
     */
    public void setCheckBoxText(String checkBoxText) {
        mCheckboxText = checkBoxText;
        if (mCheckBox != null) {
            if(TextUtils.isEmpty(checkBoxText)){
                mCheckBox.setVisibility(View.GONE);
            }else{
                mCheckBox.setVisibility(View.VISIBLE);
                mCheckBox.setText(checkBoxText);
            }
        }
    }

    /**
     * 设置checkbox默认选择状态
     */
    public void setDefaultCheckBoxCheck(boolean defaultChecked) {
        mDefaultChecked = defaultChecked;
        // On a created view the change listener is already attached, so a change of state here
        // does call onCheckboxChanged.
        if (mCheckBox != null) {
            mCheckBox.setChecked(mDefaultChecked);
        }
    }

    /**
     * checkbox是否被勾选
     */
    public boolean isCheckBoxChecked() {
        // Returns false before the view exists and whenever the checkbox is hidden, whatever its
        // checked state.
        return mCheckBox != null && mCheckBox.getVisibility() == View.VISIBLE && mCheckBox.isChecked();
    }


    /**
     * 后台结果/用户确认结果 监听器
     */
    public interface IPickerListener {
        default void onPick(int selectedValue) {
        }

        default void onPick2(int selectedValue2) {
        }

        /**
         * The only method without a default. It is used when the second list is empty, and the
         * two-value form below is used otherwise.
         */
        void onSelectedConfirm(int value);

        default void onSelectedConfirm(int value, int value2) {
        }

        default void onSelectedCancel(int value, int value2) {
        }

        default void onCheckboxChanged(boolean isChecked) {
        }
    }

    //sub class

    /**
     * 内容项RecyclerView.ViewHolder
     **/
    static class InstaPickerViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public InstaPickerViewHolder(@NonNull View itemView) {
            super(itemView);
            // onBindViewHolder writes each row's string into this view, so the item layout must
            // contain insta_picker_item_text.
            mTextView = (TextView) itemView.findViewById(R.id.insta_picker_item_text);
        }

    }

    /**
     * 内容项RecyclerView.ItemDecoration
     * 设置直接顶端项和底端的间距
     **/
    private static class InstaPickerItemDecoration extends RecyclerView.ItemDecoration {

        private List<String> mDatas;

        InstaPickerItemDecoration(List<String> datas) {
            mDatas = datas;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // Example: a 170px list with 34px rows pads the first row's top and the last row's
            // bottom by 68px each, so both ends can reach the centre slot; with a single item,
            // both pads go on that one row.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = (parent.getHeight() - BASE_ITEM_HEIGHT) / 2;
            }
            if (position == mDatas.size() - 1) {
                outRect.bottom = (parent.getHeight() - BASE_ITEM_HEIGHT) / 2;
            }
        }
    }

    /**
     * 内容项RecyclerView.Adapter
     **/
    private static class InstaPickerAdapter extends RecyclerView.Adapter<InstaPickerViewHolder> {

        /**
         * Holds the same list reference given to initRecycleView, which is also the list the
         * decoration reads for its size.
         */
        private List<String> mDatas;

        public InstaPickerAdapter(List<String> datas) {
            mDatas = datas;
        }

        @NonNull
        @Override
        public InstaPickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insta_picker,
                    parent, false);
            return new InstaPickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull InstaPickerViewHolder holder, int position) {
            holder.mTextView.setText(mDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }

    /**
     * 数据类型转换接口
     **/
    public interface IConvertFunc<T, R> {
        /**
         * Used only by the generic setDataList overloads, to turn each element into the string
         * that is displayed.
         */
        R convert(T from);
    }

}
