/*
 * Links thumbnail requests to the views they fill and to an Android lifecycle. Callers start with
 * load, which returns a builder tied to this manager. Then track stores the request under its view
 * and hands it to the tracker, and unTrack removes both links. The constructor registers the
 * manager as a lifecycle observer, so start resumes tracked requests, stop pauses them, and
 * destroy empties the view map, the tracker and the dispatcher. The map keeps one request per
 * view, so tracking a view again overwrites its entry.
 */
package com.melsatra.insta360.frameworks.export.thumb;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melsatra.insta360.frameworks.export.thumb.request.ThumbRequestBuilder;
import com.melsatra.insta360.frameworks.log.PrefixLog;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.HashMap;
import java.util.Map;

public class ThumbRequestManager implements LifecycleObserver {

    private final static PrefixLog mPrefixLog = new PrefixLog(true, PrefixLog.PrefixEnum.THUMB, "ThumbRequestManager");

    private ThumbDispatcher mThumbDispatcher;

    //relationship between target and a thumb request
    private Map<View, ThumbRequestBuilder.ThumbRequest> mTargetAndThumbRequest;

    //relationship between lifecycle and a thumb request
    private ThumbRequestTracker mThumbRequestTracker;

    private Lifecycle mLifecycle;

    public ThumbRequestManager(@NonNull Lifecycle mLifecycle, @NonNull ThumbDispatcher thumbDispatcher) {
        mThumbDispatcher = thumbDispatcher;
        mTargetAndThumbRequest = new HashMap<>();
        mThumbRequestTracker = new ThumbRequestTracker();
        this.mLifecycle = mLifecycle;
        // From here on, lifecycle events reach onStart, onStop and onDestroy without any further
        // calls.
        this.mLifecycle.addObserver(this);
    }

    /**
     * Returns the request stored for this target, or null. The fallback scan matches only when the
     * target wraps the very same View instance that is used as a key.
     */
    public ThumbRequestBuilder.ThumbRequest getPreRequestByTarget(Target target) {
        ThumbRequestBuilder.ThumbRequest thumbRequest = mTargetAndThumbRequest.get(target);
        if (thumbRequest != null) {
            return thumbRequest;
        }
        //iterate all target
        for (View key : mTargetAndThumbRequest.keySet()) {
            //if it is the same view instance, one request covers the other request
            if (target.getTarget() == key) {
                thumbRequest = mTargetAndThumbRequest.get(key);
                return thumbRequest;
            }
        }
        return null;
    }

    public ThumbRequestBuilder load(@NonNull IWork iWork, @NonNull String filePathName) {
        mPrefixLog.d("load iwork:"+iWork+" filePathName:"+filePathName);
        return new ThumbRequestBuilder(this, iWork, filePathName);
    }

    public void track(ThumbRequestBuilder.ThumbRequest thumbRequest, Target<View> target) {
        mPrefixLog.d("track thumbRequest:"+thumbRequest+" target:"+target);
        // The key is the wrapped view, so two targets around one view share a slot.
        mTargetAndThumbRequest.put(target.getTarget(), thumbRequest);
        mThumbRequestTracker.runRequest(thumbRequest);
    }

    public void unTrack(Target<View> target) {
        mPrefixLog.d("track target:"+target);
        ThumbRequestBuilder.ThumbRequest thumbRequest = mTargetAndThumbRequest.get(target.getTarget());
        // When the view has no entry this does nothing, and the tracker is never asked to remove
        // an unknown request.
        if (thumbRequest != null) {
            mTargetAndThumbRequest.remove(target.getTarget());
            mThumbRequestTracker.removeRequest(thumbRequest);
        }

    }

    public ThumbDispatcher getThumbDispatcher() {
        return mThumbDispatcher;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        mPrefixLog.d("onStart");
        mThumbRequestTracker.resumeRequests();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        mPrefixLog.d("onStop");
        mThumbRequestTracker.pauseRequests();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        mTargetAndThumbRequest.clear();
        mThumbRequestTracker.clearRequests();
        mThumbDispatcher.clear();
    }
}
