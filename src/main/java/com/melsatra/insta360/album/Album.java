/*
 * Process-wide hub of the album module. It holds the dependency the host app supplies, builds the
 * main album fragment, and routes that fragment's full-screen events back to the callback given
 * when it was built. getAlbumFragment registers the fragment-to-callback pair, and
 * notifyEnterFullScreen and notifyLeaveFullScreen later look it up by the same fragment instance.
 * getDependency returns null until init has run.
 */
package com.melsatra.insta360.album;

import com.melsatra.insta360.album.activity.AlbumRecycleBinActivityGo;
import com.melsatra.insta360.album.analytics.umeng.AlbumUmengAnalytics;
import com.melsatra.insta360.album.mvp.group.AlbumFragment;
import com.melsatra.insta360.album.mvp.group.model.EnableParams;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class Album {
    private static Album sInstance;

    private IAlbumDependency mDependency;

    /**
     * Keys are held weakly, so an entry disappears once its fragment is garbage-collected and the
     * map never keeps a dead fragment alive; the callback is held strongly until then.
     */
    private WeakHashMap<FrameworksFragment, IAlbumApi.AlbumPageFullScreenCallback> mCallbackMap = new WeakHashMap<>();

    private Album() {

    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized Album getInstance() {
        if (sInstance == null) {
            sInstance = new Album();
        }
        return sInstance;
    }

    /**
     * Replaces any earlier dependency; AlbumApiImpl calls this from its constructor.
     */
    public void init(IAlbumDependency dependency) {
        mDependency = dependency;
    }

    public IAlbumDependency getDependency() {
        return mDependency;
    }

    public void launchAlbumRecycleBinActivity(FrameworksActivity context) {
        AlbumRecycleBinActivityGo.launchActivity(context);
    }

    public FrameworksFragment getAlbumFragment(int maxSelected,
                                               int minSelected,
                                               boolean enableSelect,
                                               HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> typeFilterMap,
                                               IAlbumApi.AlbumPageFullScreenCallback callback) {
        // Video selection stays enabled and nothing is preselected, unlike the select screen,
        // which passes the caller's values.
        SelectParams selectParams = new SelectParams(maxSelected, minSelected, false, new ArrayList<>());
        EnableParams enableParams = new EnableParams(true, true, enableSelect);
        AlbumFragment albumFragment = AlbumFragment.newInstance(AlbumFragment.AlbumModule.Album, selectParams,
                enableParams, true, typeFilterMap, null, null);
        // Registered before returning, so full-screen notifications from this fragment find their
        // callback.
        mCallbackMap.put(albumFragment, callback);
        return albumFragment;
    }

    /**
     * Does nothing for a fragment that was not built by getAlbumFragment or whose entry is gone.
     */
    public void notifyEnterFullScreen(FrameworksFragment fragment) {
        if (mCallbackMap != null && mCallbackMap.get(fragment) != null) {
            mCallbackMap.get(fragment).enterFullScreen();
        }
    }

    public void notifyLeaveFullScreen(FrameworksFragment fragment) {
        if (mCallbackMap != null && mCallbackMap.get(fragment) != null) {
            mCallbackMap.get(fragment).leaveFullScreen();
        }
    }

    public void countAlbumPageEnter() {
        AlbumUmengAnalytics.countAlbumPageEnter();
    }

}
