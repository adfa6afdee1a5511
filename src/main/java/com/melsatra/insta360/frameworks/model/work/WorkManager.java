package com.melsatra.insta360.frameworks.model.work;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.List;

/**
 * Singleton front for one WorkTracker, so every caller shares a single cache of works keyed by
 * serialized key.
 */
public class WorkManager {

    public static final int LOCAL_TYPE = 0;
    public static final int CAMERA_TYPE = 1;

    /**
     * Marks int parameters that take LOCAL_TYPE or CAMERA_TYPE.
     */
    public @interface WorkType {

    }

    private final WorkTracker mTargetTracker;

    public static WorkManager getInstance() {
        return WorkManagerHolder.INSTANCE;
    }

    private WorkManager() {
        mTargetTracker = new WorkTracker();
    }

    /**
     * 设置WorkApplyStrategy。
     *
     * @param workApplyStrategy 是否应用到本地或相机。
     */
    public void setApplyStrategy(WorkApplyStrategy workApplyStrategy) {
        mTargetTracker.setApplyStrategy(workApplyStrategy);
    }

    /**
     * 创建临时的IWork。
     *
     * @param urls 本地路径或相机路径。
     * @param asset asset。
     * @return IWork
     */
    public IWork createTmpWork(String[] urls, Asset asset) {
        return mTargetTracker.createTmpWork(urls, asset);
    }

    /**
     * 根据workKey创建IWork。
     *
     * @param workKey IWork#getSerializedKey()
     * @return IWork
     */
    public IWork createByKey(String workKey) {
        return mTargetTracker.getPairWork(workKey);
    }

    /**
     * Returns one work per key, in the same order; keys not cached are parsed and then cached.
     */
    public List<IWork> createByKey(String[] workKeyList) {
        return mTargetTracker.getPairWorks(workKeyList);
    }

    /**
     * 根据urls创建IWork
     *
     * @param prefix 相机上urls的prefix。
     * @param url 首个文件的路径，不包含prefix。
     * @return IWork
     */
    public IWork createByUrl(String prefix, String url) {
        // Relates local and camera works by default, with no lrv paths and no asset.
        return createByUrl(prefix, new String[]{url}, true);
    }

    /**
     * 根据urls创建IWork
     *
     * @param prefix 相机上urls的prefix。
     * @param urls 文件路径，不包含prefix。
     * @return IWork
     */
    public IWork createByUrl(String prefix, String[] urls) {
        return createByUrl(prefix, urls, true);
    }

    /**
     * 根据urls创建IWork
     *
     * @param prefix 相机上urls的prefix。
     * @param urls 文件路径，不包含prefix。
     * @param relate 是否将local/camera关联生成PairWork。
     * @return IWork
     */
    public IWork createByUrl(String prefix, String[] urls, boolean relate) {
        return createByUrl(prefix, urls, null, relate, null);
    }

    /**
     * 根据urls创建IWork
     *
     * @param prefix 相机上urls的prefix。
     * @param urls 首个文件的路径，不包含prefix。
     * @param asset 用于提供集景文件数据，若无，可传null。
     * @param relate 是否将local/camera关联生成IWork。
     * @param lrvUrls 相机上拍摄文件的lrv路径，不包含prefix。本地文件可不传。
     * @return IWork
     */
    public IWork createByUrl(String prefix, String[] urls, String[] lrvUrls, boolean relate, Asset asset) {
        // A null or empty prefix makes a local work; any other prefix makes a camera work.
        return mTargetTracker.createWork(prefix, urls, lrvUrls, relate, asset);
    }

    /**
     * 获取LocalWork，CameraWork。
     *
     * @param workType LOCAL_TYPE or CAMERA_TYPE。
     * @param urls 可传null，传参时以传入urls筛选works。
     */
    public List<IWork> getWorks(@WorkType int workType, List<String> urls) {
        return mTargetTracker.getWorks(workType, urls);
    }

    /**
     * 删除Work。
     *
     * @param work Work
     * @param deleteLocal 删除本地数据。
     * @param deleteCamera 删除相机数据。
     */
    public void deleteWork(IWork work, boolean deleteLocal, boolean deleteCamera) {
        mTargetTracker.deleteWork(work, deleteLocal, deleteCamera);
    }

    /**
     * 批量删除Work。
     *
     * @param works List of Work
     * @param deleteLocal 删除本地数据。
     * @param deleteCamera 删除相机数据。
     */
    public void deleteWorks(List<IWork> works, boolean deleteLocal, boolean deleteCamera) {
        mTargetTracker.deleteWorks(works, deleteLocal, deleteCamera);
    }

    /**
     * Empties the shared cache; later key lookups rebuild works from their keys.
     */
    public void release() {
        mTargetTracker.clear();
    }

    private static class WorkManagerHolder {
        /**
         * Built on first getInstance call; class initialization makes this thread-safe.
         */
        private static final WorkManager INSTANCE = new WorkManager();
    }

}
