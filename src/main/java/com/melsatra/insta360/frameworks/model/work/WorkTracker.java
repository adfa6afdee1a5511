/*
 * Keeps a shared cache of PairWork objects in a concurrent map, keyed by each pair's serialized
 * key, and builds those pairs from URLs or from serialized keys. createWork first looks for an
 * exact key match, then for a cached pair that mentions the same file name, so that a local work
 * and a camera work of one capture end up in a single PairWork. After a side is attached or
 * removed, the entry is taken out and put back under the key the pair now reports. Each PairWork
 * built here is given the strategy object current at that moment, and the listing, deletion and
 * disconnect methods all walk the same map.
 */
package com.melsatra.insta360.frameworks.model.work;

import android.text.TextUtils;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.db.WorkDataUtils;
import com.melsatra.insta360.frameworks.model.work.utils.WorkKeyParseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkTracker {

    private static final Logger sLogger = Logger.getLogger(WorkTracker.class);

    /**
     * Work apply strategy
     */
    private WorkApplyStrategy mWorkApplyStrategy;

    /**
     * Key: Work serialized key. Value: Work
     */
    private final Map<String, PairWork> mPairWorkMap;

    /**
     * Until setApplyStrategy is called, new works are applied locally only.
     */
    WorkTracker() {
        mWorkApplyStrategy = new WorkApplyStrategy(true, false);
        // ConcurrentHashMap iterators do not throw ConcurrentModificationException, so the loops
        // below can remove and put entries while they iterate.
        mPairWorkMap = new ConcurrentHashMap<>();
    }

    public void clear() {
        mPairWorkMap.clear();
    }

    /**
     * Works built after this call receive the new object; PairWorks already built were given the
     * earlier one.
     */
    public void setApplyStrategy(WorkApplyStrategy workApplyStrategy) {
        mWorkApplyStrategy = workApplyStrategy;
    }

    /**
     * The result is never put in the map, so getWorks, getPairWork and the relation lookup in
     * createWork never see it.
     */
    public IWork createTmpWork(String[] urls, Asset asset) {
        LocalWork localWork = new LocalWork(urls, null, asset);
        return new PairWork(localWork, null, mWorkApplyStrategy);
    }

    public IWork createWork(String prefix, String[] urls, String[] lrvUrls, boolean relate, Asset asset) {
        WorkKeyParseUtil.WorkInfo workInfo = new WorkKeyParseUtil.WorkInfo(prefix, urls, lrvUrls);
        String workKey = WorkKeyParseUtil.generateWorkKey(workInfo);
        sLogger.d("serializedKey = " + workKey);
        // A hit returns the cached instance, so repeated calls with the same prefix, urls and
        // lrvUrls return the same object.
        PairWork tmpWork = mPairWorkMap.get(workKey);
        if (tmpWork != null) {
            return tmpWork;
        }

        PairWork pairWork = null;
        String oldKey = null;
        // Only the first URL is used to find a related pair, so urls must hold at least one
        // element.
        String file = urls[0];
        // TextUtils.isEmpty is true for both null and "", so either value takes the local branch.
        if (!TextUtils.isEmpty(prefix)) { // camera work
            PairWork relationWork = getRelationWork(file);
            // When relate is false, a separate camera-only pair is built and cached under its own
            // key, even if a related pair exists.
            if (relationWork == null || !relate) {
                CameraWork cameraWork = new CameraWork(prefix, urls, lrvUrls, asset);
                pairWork = new PairWork(null, cameraWork, mWorkApplyStrategy);
            } else {
                // The old key is kept so the entry can be re-keyed below once the pair may have
                // gained a side.
                oldKey = relationWork.getSerializedKey();
                pairWork = relationWork;
                // The camera side is replaced if it is missing or its URL count differs; for
                // example, a cached single-file pair called with two urls gets a new CameraWork.
                if (!pairWork.containCameraWork() || pairWork.getUrls().length != urls.length) {
                    CameraWork work = new CameraWork(prefix, urls, lrvUrls, asset);
                    pairWork.setCameraWork(work);
                }
            }
        } else {
            PairWork relationWork = getRelationWork(file);
            if (relationWork == null || !relate) { // local work
                LocalWork localWork = new LocalWork(urls, lrvUrls);
                pairWork = new PairWork(localWork, null, mWorkApplyStrategy);
            } else {
                oldKey = relationWork.getSerializedKey();
                pairWork = relationWork;
                // An existing local side is kept as is; unlike the camera branch, its URL count is
                // not compared.
                if (!pairWork.containLocalWork()) {
                    LocalWork work = new LocalWork(urls, lrvUrls);
                    pairWork.setLocalWork(work);
                }
            }
        }
        // The play index is loaded from stored data only for related works; unrelated ones keep
        // whatever index PairWork starts with.
        if (relate) {
            pairWork.setIndex(WorkDataUtils.queryWorkData(pairWork).playIndex);
        }
        sLogger.d("pairWork key = " + pairWork);
        // Removing the old key first means the pair ends up under its current key only; if the key
        // did not change, the same entry is simply put back.
        if (!TextUtils.isEmpty(oldKey)) {
            mPairWorkMap.remove(oldKey);
        }
        mPairWorkMap.put(pairWork.getSerializedKey(), pairWork);
        return pairWork;
    }

    /**
     * The path is cut from its last "/" onward, keeping the slash; for example "/DCIM/a.insv"
     * becomes "/a.insv". Each decompressed key is then tested with contains rather than equality,
     * and the first match found in the map's unspecified iteration order is returned.
     */
    private PairWork getRelationWork(String filePath) {
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            filePath = filePath.substring(index);
        }
        for (String key : mPairWorkMap.keySet()) {
            String unCompressKey = WorkKeyParseUtil.unCompress(key);
            if (unCompressKey.contains(filePath)) {
                return mPairWorkMap.get(key);
            }
        }
        return null;
    }

    /**
     * A pair holding both sides is listed for either type. A null urls list returns every pair of
     * that type, and an empty list returns none, because matching compares getUrlForParse against
     * the list entries exactly.
     */
    List<IWork> getWorks(int workType, List<String> urls) {
        List<IWork> workList = new ArrayList<>();
        for (PairWork pairWork : mPairWorkMap.values()) {
            if (pairWork.containCameraWork() && workType == WorkManager.CAMERA_TYPE) {
                if (urls != null && urls.contains(pairWork.getUrlForParse())) {
                    workList.add(pairWork);
                } else if (urls == null) {
                    workList.add(pairWork);
                }
            } else if (pairWork.containLocalWork() && workType == WorkManager.LOCAL_TYPE) {
                if (urls != null && urls.contains(pairWork.getUrlForParse())) {
                    workList.add(pairWork);
                } else if (urls == null) {
                    workList.add(pairWork);
                }
            }
        }
        sort(workList);
        sLogger.d("workType = " + workType + ", works = " + workList.size());
        return workList;
    }

    private void sort(List<IWork> works) {
        Collections.sort(works, IWork::compareTo);
    }

    /**
     * Camera-only pairs leave the map entirely; pairs that also hold a local side stay cached with
     * only their camera side cleared.
     */
    void disConnectCameraWorks() {
        Iterator<PairWork> iterator = mPairWorkMap.values().iterator();
        while (iterator.hasNext()) {
            PairWork pairWork = iterator.next();
            if (pairWork.containCameraWork() && !pairWork.containLocalWork()) {
                pairWork.setCameraWork(null);
                iterator.remove();
            } else if (pairWork.containCameraWork() && pairWork.containLocalWork()) {
                pairWork.setCameraWork(null);
            }
        }
    }

    void deleteWork(IWork work, boolean deleteLocal, boolean deleteCamera) {
        Iterator<PairWork> iterator = mPairWorkMap.values().iterator();
        while (iterator.hasNext()) {
            PairWork pairWork = iterator.next();
            // Matched by serialized key, not by identity. With both flags set, the entry is
            // removed; with one, only that side is cleared and the entry is kept under the pair's
            // new key; with neither, nothing changes.
            if (pairWork.getSerializedKey().equals(work.getSerializedKey())) {
                if (deleteLocal && deleteCamera) {
                    pairWork.setCameraWork(null);
                    pairWork.setLocalWork(null);
                    iterator.remove();
                } else {
                    String staleKey = pairWork.getSerializedKey();
                    if (deleteCamera) {
                        pairWork.setCameraWork(null);
                    } else if (deleteLocal) {
                        pairWork.setLocalWork(null);
                    }
                    if (!staleKey.equals(pairWork.getSerializedKey())) {
                        iterator.remove();
                        // If the iterator later reaches this re-put entry, its new key no longer
                        // equals the deleted work's key, so it is not handled twice.
                        mPairWorkMap.put(pairWork.getSerializedKey(), pairWork);
                    }
                }
            }
        }
    }

    /**
     * Every cached entry is compared against every work in the list, and each match follows the
     * same rules as deleteWork.
     */
    void deleteWorks(List<IWork> works, boolean deleteLocal, boolean deleteCamera) {
        Iterator<PairWork> iterator = mPairWorkMap.values().iterator();
        while (iterator.hasNext()) {
            PairWork pairWork = iterator.next();
            for (IWork work : works) {
                if (pairWork.getSerializedKey().equals(work.getSerializedKey())) {
                    if (deleteLocal && deleteCamera) {
                        pairWork.setCameraWork(null);
                        pairWork.setLocalWork(null);
                        iterator.remove();
                    } else {
                        String staleKey = pairWork.getSerializedKey();
                        if (deleteCamera) {
                            pairWork.setCameraWork(null);
                        } else if (deleteLocal) {
                            pairWork.setLocalWork(null);
                        }
                        if (!staleKey.equals(pairWork.getSerializedKey())) {
                            iterator.remove();
                            mPairWorkMap.put(pairWork.getSerializedKey(), pairWork);
                        }
                    }
                }
            }
        }
    }

    /**
     * On a miss, the pair is rebuilt from the parsed key and cached under the key the new pair
     * reports rather than the argument itself.
     */
    PairWork getPairWork(String serializedKey) {
        PairWork work = mPairWorkMap.get(serializedKey);
        if (work != null) {
            return work;
        }
        work = createPairWorkBySerializedKey(serializedKey);
        sLogger.d("getPairWork = " + work);
        mPairWorkMap.put(work.getSerializedKey(), work);
        return work;
    }

    /**
     * Results follow the order of the input keys; an empty array gives an empty list.
     */
    List<IWork> getPairWorks(String... serializedKeys) {
        List<IWork> list = new ArrayList<>();
        for (String key : serializedKeys) {
            list.add(getPairWork(key));
        }
        return list;
    }

    /**
     * A side is built only when its sub-key parses to a non-null WorkInfo, so a key naming neither
     * side yields a PairWork with no local or camera work. No Asset is passed to either side here.
     */
    private PairWork createPairWorkBySerializedKey(String serializedKey) {
        WorkKeyParseUtil.PairWorkInfo pairWorkInfo = WorkKeyParseUtil.parsePairWorkKey(serializedKey);
        LocalWork localWork = null;
        WorkKeyParseUtil.WorkInfo workInfo = WorkKeyParseUtil.parseWorkKey(pairWorkInfo.mLocalKey);
        if (workInfo != null) {
            localWork = new LocalWork(workInfo.mUrls, workInfo.mLrvUrls);
        }
        CameraWork cameraWork = null;
        workInfo = WorkKeyParseUtil.parseWorkKey(pairWorkInfo.mCameraKey);
        if (workInfo != null) {
            cameraWork = new CameraWork(workInfo.mPrefix, workInfo.mUrls, workInfo.mLrvUrls);
        }
        return new PairWork(localWork, cameraWork, mWorkApplyStrategy);
    }

}
