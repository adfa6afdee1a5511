package com.melsatra.insta360.frameworks.export.task.batch.progress;

public class SimpleExportProgressThumbParams implements IExportProgressThumbParams {

    private int mWidth;
    private int mHeight;
    private boolean mUseLrvUrlsIfAvailable;

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public boolean isUseLrvUrlsIfAvailable() {
        return mUseLrvUrlsIfAvailable;
    }

    @Override
    public void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable) {
        mUseLrvUrlsIfAvailable = useLrvUrlsIfAvailable;
    }
}
