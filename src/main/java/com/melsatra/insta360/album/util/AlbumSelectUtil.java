/*
 * Holds album selection settings and callbacks in one shared instance so separate screens can set
 * and read them.
 */
package com.melsatra.insta360.album.util;

import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.mvp.group.model.EnableParams;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;

import java.util.HashMap;
import java.util.List;

public class AlbumSelectUtil {

    private static AlbumSelectUtil sInstance;

    /**
     * Creates the single instance on the first call; the private constructor leaves this as the
     * only way to obtain one.
     */
    public static AlbumSelectUtil getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumSelectUtil();
        }
        return sInstance;
    }

    private SelectParams mSelectParams;
    private EnableParams mEnableParams;
    private HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> mSupportAlbumTypes;
    private IAlbumApi.IAlbumSelectedCallback mAlbumSelectedCallback;
    private IAlbumApi.IAlbumFilterCallback mAlbumFilterCallback;

    private AlbumSelectUtil() {
    }

    public SelectParams getSelectParams() {
        return mSelectParams;
    }

    /**
     * Setters return sInstance, the same object reached through getInstance, so calls can be
     * chained; null values are stored as given.
     */
    public AlbumSelectUtil setSelectParams(SelectParams selectParams) {
        mSelectParams = selectParams;
        return sInstance;
    }

    public EnableParams getEnableParams() {
        return mEnableParams;
    }

    public AlbumSelectUtil setEnableParams(EnableParams enableParams) {
        mEnableParams = enableParams;
        return sInstance;
    }

    public HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> getSupportAlbumTypes() {
        return mSupportAlbumTypes;
    }

    public AlbumSelectUtil setSupportAlbumTypes(HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> supportAlbumTypes) {
        mSupportAlbumTypes = supportAlbumTypes;
        return sInstance;
    }

    public IAlbumApi.IAlbumSelectedCallback getAlbumSelectedCallback() {
        return mAlbumSelectedCallback;
    }

    public AlbumSelectUtil setAlbumSelectedCallback(IAlbumApi.IAlbumSelectedCallback albumSelectedCallback) {
        mAlbumSelectedCallback = albumSelectedCallback;
        return sInstance;
    }

    public AlbumSelectUtil setAlbumFilterCallback(IAlbumApi.IAlbumFilterCallback albumFilterCallback) {
        mAlbumFilterCallback = albumFilterCallback;
        return sInstance;
    }

    public IAlbumApi.IAlbumFilterCallback getAlbumFilterCallback() {
        return mAlbumFilterCallback;
    }
}
