package com.melsatra.insta360.frameworks.ui.player.image;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.asset.WindowCropInfo;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.SimpleStabilizerParams;

/**
 * Image params of one work (or one shot of an interval/burst work, chosen by index): the work's
 * facts plus the settings kept here. The url to play may be replaced, e.g. by a processed file.
 */
public class SimpleImageParams extends SimpleStabilizerParams implements IImageParams {

    protected String mUrlForPlay;
    protected int mIndex;
    protected Transform mTransform;
    protected ClipRenderInfo.LogoInfo mLogoInfo;
    protected WindowCropInfo mWindowCropInfo;

    protected SimpleImageParams() {
    }

    public SimpleImageParams(IWork work) {
        super(work);
    }

    /** The replaced url, else the work's url of the current shot. */
    @Override
    public String getUrlsForPlay() {
        if (mUrlForPlay != null) {
            return mUrlForPlay;
        }
        String[] urls = mWork.getUrlsForPlay(mIndex);
        return urls == null || urls.length == 0 ? null : urls[0];
    }

    @Override
    public void setUrlsForPlay(String url) {
        mUrlForPlay = url;
    }

    @Override
    public int getCount() {
        return mWork.getCount();
    }

    @Override
    public void setIndex(int index) {
        mIndex = index;
        mWork.setIndex(index);
    }

    @Override
    public boolean isHDRPhoto() {
        return mWork.isHDRPhoto();
    }

    @Override
    public boolean isIntervalShooting() {
        return mWork.isIntervalShooting();
    }

    @Override
    public void setTransform(Transform transform) {
        mTransform = transform;
    }

    public Transform getTransform() {
        return mTransform;
    }

    @Override
    public ClipRenderInfo.LogoInfo getLogoInfo() {
        return mLogoInfo;
    }

    @Override
    public void setLogoInfo(ClipRenderInfo.LogoInfo logoInfo) {
        mLogoInfo = logoInfo;
    }

    public WindowCropInfo getWindowCropInfo() {
        return mWindowCropInfo != null ? mWindowCropInfo : mWork.getWindowCropInfo();
    }

    public void setWindowCropInfo(WindowCropInfo windowCropInfo) {
        mWindowCropInfo = windowCropInfo;
    }

    @Override
    public SimpleImageParams clone() {
        return (SimpleImageParams) super.clone();
    }
}
