/*
 * Holds album selection settings in one shared instance: the selected works, the minimum and
 * maximum selection size, the album types for phone and for camera, a selection callback, and
 * whether selection indexes are shown. getInstance creates the instance lazily. Every setter
 * returns that instance, so settings can be chained in one expression. Values stay until a setter
 * overwrites them, since nothing here resets them.
 */
package com.melsatra.insta360.album.mvp.model;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.List;

public class AlbumSelectManagerGo {

    /**
     * Created on the first getInstance call and returned by every call after that.
     */
    private static AlbumSelectManagerGo sInstance;

    /**
     * Stored by reference, not copied, so later edits to the passed list show up here. It is null
     * until setSelectedWorkList is called.
     */
    private List<IWork> mSelectedWorkList;
    /**
     * Both sizes default to 0 until set; the setters accept any int without checking.
     */
    private int mMaxSelectSize;
    private int mMinSelectedSize;
    private List<IAlbumDependency.AlbumType> mSupportAlbumTypesPhone;
    private List<IAlbumDependency.AlbumType> mSupportAlbumTypesCamera;
    private IAlbumApi.IAlbumSelectedCallback mAlbumSelectedCallback;
    private boolean mIsShowSelectedIndex;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AlbumSelectManagerGo() {

    }

    public static AlbumSelectManagerGo getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumSelectManagerGo();
        }
        return sInstance;
    }

    public List<IWork> getSelectedWorkList() {
        return mSelectedWorkList;
    }

    /**
     * Returns sInstance, which is this object, since the constructor is reached only through
     * getInstance. Calls therefore chain, e.g.
     * getInstance().setSelectedWorkList(list).setMaxSelectSize(9).
     */
    public AlbumSelectManagerGo setSelectedWorkList(List<IWork> mSelectedWorkList) {
        this.mSelectedWorkList = mSelectedWorkList;
        return sInstance;
    }

    public int getMaxSelectSize() {
        return mMaxSelectSize;
    }

    public AlbumSelectManagerGo setMaxSelectSize(int mMaxSelectSize) {
        this.mMaxSelectSize = mMaxSelectSize;
        return sInstance;
    }

    public int getMinSelectedSize() {
        return mMinSelectedSize;
    }

    public AlbumSelectManagerGo setMinSelectedSize(int minSelectedSize) {
        this.mMinSelectedSize = minSelectedSize;
        return sInstance;
    }

    public List<IAlbumDependency.AlbumType> getSupportAlbumTypesPhone() {
        return mSupportAlbumTypesPhone;
    }

    public List<IAlbumDependency.AlbumType> getSupportAlbumTypesCamera() {
        return mSupportAlbumTypesCamera;
    }

    /**
     * Sets both lists in one call; passing null for one of them clears that one.
     */
    public AlbumSelectManagerGo setSupportAlbumTypes(List<IAlbumDependency.AlbumType> mSupportAlbumTypesPhone,
                                                     List<IAlbumDependency.AlbumType> mSupportAlbumTypesCamera) {
        this.mSupportAlbumTypesPhone = mSupportAlbumTypesPhone;
        this.mSupportAlbumTypesCamera = mSupportAlbumTypesCamera;
        return sInstance;
    }

    public IAlbumApi.IAlbumSelectedCallback getAlbumSelectedCallback() {
        return mAlbumSelectedCallback;
    }

    public AlbumSelectManagerGo setAlbumSelectedCallback(IAlbumApi.IAlbumSelectedCallback albumSelectedCallback) {
        this.mAlbumSelectedCallback = albumSelectedCallback;
        return sInstance;
    }

    public boolean isShowSelectedIndex() {
        return mIsShowSelectedIndex;
    }

    /**
     * Returns this where the other setters return sInstance; both refer to the same object, so
     * chaining behaves the same.
     */
    public AlbumSelectManagerGo setShowSelectedIndex(boolean isShowSelectedIndex) {
        this.mIsShowSelectedIndex = isShowSelectedIndex;
        return this;
    }
}
