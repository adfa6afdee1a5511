/*
 * Holds the tutorial module's shared state for the whole process: the host-supplied dependency, a
 * notification listener and a refresh listener. It also builds the tutorial fragments and checks
 * the server's category list for changes. checkNew fetches the category list and, when the list's
 * modified time is newer than the one stored in preferences, raises a flag and pushes true to the
 * notification listener. refreshCurrentTutorial forwards to whichever refresh listener is
 * registered. init must run before getDependency returns anything but null.
 */
package com.melsatra.insta360.tutorial.module;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.tutorial.ITutorialApi;
import com.melsatra.insta360.tutorial.ITutorialDependency;
import com.melsatra.insta360.tutorial.mvp.view.TutorialContainerFragment;
import com.melsatra.insta360.tutorial.mvp.view.TutorialWebViewFragment;
import com.melsatra.insta360.tutorial.request.TutorialRequestController;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;
import com.melsatra.insta360.tutorial.util.SharedPreferenceHelper;

public class Tutorial {

    /**
     * Created lazily by getInstance and never reassigned afterwards, so all state below lives as
     * long as the process.
     */
    private static Tutorial sInstance;
    private static final Logger sLogger = Logger.getLogger(Tutorial.class);

    /**
     * Null until init is called; presenters call methods on it directly, so init has to come
     * first.
     */
    private ITutorialDependency mDependency;

    private Tutorial() {

    }

    /**
     * Synchronized so that two threads making the first call concurrently cannot create two
     * instances.
     */
    public static synchronized Tutorial getInstance() {
        if (sInstance == null) {
            sInstance = new Tutorial();
        }
        return sInstance;
    }

    public void init(ITutorialDependency dependency) {
        mDependency = dependency;
    }

    public FrameworksFragment getFragment() {
        return new TutorialContainerFragment();
    }

    /**
     * The URL travels to the fragment as a Bundle argument under the key "url".
     */
    public TutorialWebViewFragment getTutorialFragment(String url) {
        TutorialWebViewFragment fragment = new TutorialWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ITutorialDependency getDependency() {
        return mDependency;
    }

    /**
     * Set to true by checkNew when the server list is newer; no shown code ever sets it back to
     * false.
     */
    private boolean mHasNewBeforeLoad = false;
    private ITutorialApi.INotificationListener mNotificationListener;
    private RefreshTutorialListener mRefreshTutorialListener;

    public void setNotificationListener(ITutorialApi.INotificationListener notificationListener) {
        mNotificationListener = notificationListener;
    }

    public void checkNew() {
        TutorialRequestController.getInstance().loadCategoryList(new RequestListener<GetTutorialCategoryResult>() {
            @Override
            public void onError(Throwable error) {
                sLogger.e("onError" + error.getMessage());
            }

            @Override
            public void onResponse(GetTutorialCategoryResult result) {
                // An empty or missing response is ignored, and the listener is not called.
                if (result == null || result.getTab_list() == null || result.getTab_list().isEmpty()) {
                    return;
                }
                // Example: server time 1500 against a stored 1200 sets the flag and sends true; an
                // equal or older time does nothing at all, and false is never sent from here.
                if (result.getModified_time() > SharedPreferenceHelper.getCategoryListModifyTime()) {
                    mHasNewBeforeLoad = true;
                    notifyNewItem(true);
                }
            }
        });
    }

    public boolean hasNewBeforeLoad() {
        return mHasNewBeforeLoad;
    }

    /**
     * Does nothing when no listener has been registered.
     */
    public void notifyNewItem(boolean hasNew) {
        if (mNotificationListener != null) {
            mNotificationListener.statusChange(hasNew);
        }
    }

    /**
     * Does nothing when no refresh listener is registered.
     */
    public void refreshCurrentTutorial() {
        if (mRefreshTutorialListener != null) {
            mRefreshTutorialListener.refresh();
        }
    }

    public void setRefreshTutorialListener(RefreshTutorialListener refreshTutorialListener) {
        mRefreshTutorialListener = refreshTutorialListener;
    }

    public interface RefreshTutorialListener {
        void refresh();
    }
}
