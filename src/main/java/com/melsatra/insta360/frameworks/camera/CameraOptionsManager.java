/*
 * Keeps one shared OptionsSet per device serial number, with a reference count, so several users
 * of the same camera read and write the same option values. Each activateOptionsSet call must be
 * paired with inactivateOptionsSet. When the count for a serial falls to zero the entry is
 * dropped, and the next activation starts from an empty set. An OptionsSet holds a general
 * name-to-value map plus photo and timelapse options keyed by an integer function mode.
 */
package com.melsatra.insta360.frameworks.camera;

import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;

import java.util.HashMap;

public class CameraOptionsManager {

    private static CameraOptionsManager sInstance;

    private HashMap<String, OptionsReferenceWrapper> mCameraOptionsMap = new HashMap<>();

    public static CameraOptionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraOptionsManager();
        }
        return sInstance;
    }

    /**
     * Repeated calls with one serial return the same OptionsSet and add one reference each time.
     * Two calls for the same serial leave the count at 2, so two inactivations are needed to
     * release it.
     */
    public OptionsSet activateOptionsSet(String deviceSn) {
        OptionsReferenceWrapper wrapper = mCameraOptionsMap.get(deviceSn);
        if (wrapper == null) {
            wrapper = new OptionsReferenceWrapper();
            mCameraOptionsMap.put(deviceSn, wrapper);
        }
        wrapper.mReferenceCount++;
        return wrapper.mOptionsSet;
    }

    /**
     * Unknown serials are ignored. Callers still holding a removed OptionsSet keep that object,
     * but later activations no longer share it.
     */
    public void inactivateOptionsSet(final String deviceSn) {
        OptionsReferenceWrapper wrapper = mCameraOptionsMap.get(deviceSn);
        if (wrapper != null) {
            wrapper.mReferenceCount--;
            // 废弃的参数集合不在map中存在。
            if (wrapper.mReferenceCount == 0) {
                mCameraOptionsMap.remove(deviceSn);
            }
        }
    }

    private class OptionsReferenceWrapper {
        private int mReferenceCount = 0;
        private OptionsSet mOptionsSet = new OptionsSet();
    }

    /**
     * @ingroup Features
     * @defgroup OptionsSet
     * @brief 抽象的的参数集合。用于相机参数的集中管理。
     * <p>
     */
    public class OptionsSet {
        private HashMap<String, Object> mOptionsMap = new HashMap<>();
        private HashMap<Integer, PhotoOptions> mPhotoOptionsMap = new HashMap<>();
        private HashMap<Integer, TimelapseOptionsInfo> mTimelapseOptionsInfoMap = new HashMap<>();

        /**
         * Returns the live map, not a copy, so the caller's changes are seen by every holder of
         * this set.
         */
        public HashMap<String, Object> getOptionsMap() {
            return mOptionsMap;
        }

        public void setOptionsMap(HashMap<String, Object> optionsMap) {
            mOptionsMap = optionsMap;
        }

        public PhotoOptions getPhotoOptions(int function) {
            return mPhotoOptionsMap.get(function);
        }

        public void setPhotoOptions(int function, PhotoOptions photoOptions) {
            mPhotoOptionsMap.put(function, photoOptions);
        }

        public TimelapseOptionsInfo getTimeLaspeOptions(int function) {
            return mTimelapseOptionsInfoMap.get(function);
        }

        public void setTimelapseOptions(int function, TimelapseOptionsInfo timeLaspeOptions) {
            mTimelapseOptionsInfoMap.put(function, timeLaspeOptions);
        }
    }
}
