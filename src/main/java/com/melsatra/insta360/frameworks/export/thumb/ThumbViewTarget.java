/*
 * Wraps one View as a thumbnail target and holds the request last set on it. getTarget returns
 * that same View, which ThumbRequestManager uses as its map key and compares by reference.
 */
package com.melsatra.insta360.frameworks.export.thumb;

import android.view.View;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.export.thumb.request.ThumbRequestBuilder;

public class ThumbViewTarget implements Target<View> {

    private ThumbRequestBuilder.ThumbRequest mThumbRequest;
    private View mView;

    public ThumbViewTarget(@NonNull View mView) {
        this.mView = mView;
    }

    public void setRequest(ThumbRequestBuilder.ThumbRequest request) {
        this.mThumbRequest = request;
    }

    public ThumbRequestBuilder.ThumbRequest getRequest() {
        return mThumbRequest;
    }

    @NonNull
    @Override
    public View getTarget() {
        return this.mView;
    }

}
