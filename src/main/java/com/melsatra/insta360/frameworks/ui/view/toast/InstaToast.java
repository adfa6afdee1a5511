/*
 * Describes one toast entry: info text, optional operation text and click listener, cancel
 * listener, type, disappear rule and duration, set through chainable setters that return this. The
 * constructor takes an id from FrameworksApplication.getEventId; ToastPopupWindow puts that id in
 * its timed-removal message and ToastAdapter matches on it to find the toast. Defaults are type
 * Info, DisappearType Future and duration -1.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class InstaToast {

    /**
     * Snackbar and Close show a tappable icon and are never timed out; Hide shows no icon; the
     * other types only choose which icon is drawn.
     */
    public enum Type {
        Info, Warn, Error, Success, Snackbar, Close, Hide
    }

    /**
     * Future removes the toast after its duration; Never leaves it in place until it is removed by
     * a call or displaced when the list is full.
     */
    public enum DisappearType {
        Future, Never
    }

    public enum ToastTheme {
        dark, light
    }

    private IOnCancelListener mOnCancelListener;
    private IOnOperationClickedListener mOnOperationClickedListener;
    private int mId;
    private CharSequence mInfoResText;
    private String mOperationText;
    private int mErrorCode;
    /**
     * -1 means unset; ToastPopupWindow then falls back to its own default delay.
     */
    private long mDuration = -1;
    private Type mType;
    private DisappearType mDisappearType;

    public InstaToast() {
        mId = FrameworksApplication.getInstance().getEventId();
        mType = Type.Info;
        mDisappearType = DisappearType.Future;
    }

    /**
     * Resolves the resource string at once, so the stored text is fixed at the time of this call.
     */
    public InstaToast setInfoText(int infoResText) {
        mInfoResText = FrameworksStringUtils.getInstance().getString(infoResText);
        return this;
    }

    public InstaToast setInfoText(CharSequence infoResText) {
        mInfoResText = infoResText;
        return this;
    }

    public CharSequence getInfoText() {
        return mInfoResText;
    }

    public InstaToast setDisappearType(DisappearType disappearType) {
        mDisappearType = disappearType;
        return this;
    }

    public DisappearType getDisappearType() {
        return mDisappearType;
    }

    public InstaToast setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Also forces the type to Error; a setType call made later overrides it.
     */
    public InstaToast setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        mType = Type.Error;
        return this;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public InstaToast setOperationText(int operationText) {
        mOperationText = FrameworksStringUtils.getInstance().getString(operationText);
        return this;
    }

    public InstaToast setOperationText(String operationText) {
        mOperationText = operationText;
        return this;
    }

    public String getOperationText() {
        return mOperationText;
    }

    public InstaToast setOnOperationClicked(IOnOperationClickedListener operationClicked) {
        mOnOperationClickedListener = operationClicked;
        return this;
    }

    public IOnOperationClickedListener getOnOperationClickedListener() {
        return mOnOperationClickedListener;
    }

    public InstaToast setOnCancelListener(IOnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
        return this;
    }

    public IOnCancelListener getOnCancelListener() {
        return mOnCancelListener;
    }

    public InstaToast setType(Type type) {
        mType = type;
        return this;
    }

    public Type getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    /**
     * Run by ToastAdapter when a Snackbar or Close icon is tapped, just before the toast is
     * removed from the list.
     */
    public interface IOnCancelListener {
        void onCancel();
    }

    /**
     * Run when the operation text is tapped; nothing in this code removes the toast afterwards.
     */
    public interface IOnOperationClickedListener {
        void onOperationClicked();
    }
}
