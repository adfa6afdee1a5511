/*
 * Implements IAlbumDependency for the album tests with fixed answers: GO style, no sample works,
 * no work used in a project, no trim download or remote star, and plain video or image player
 * params for each work. Public fields let a test set the camera connection state and
 * auto-download, and read back the played works and the extra trim duration passed when a trimmed
 * copy's data is copied. Camera listener registrations, pause and resume of downloads, sharing and
 * export do nothing here.
 */
package com.melsatra.insta360.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The host's side of the album in the tests: GO style, no camera, works used in no project, plain player params; plays and trimmed copies are recorded. */
public class AlbumTestDependency implements IAlbumDependency {

    /**
     * Each call to play appends its current work, in call order; the other works passed to play
     * are not kept.
     */
    public final List<IWork> played = new ArrayList<>();
    /**
     * NONE unless a test sets it; the camera download tests set ADAPTER.
     */
    public CameraConnectedState connectedState = CameraConnectedState.NONE;
    public boolean autoDownload;
    /**
     * Stays -1 until copyTrimWorkData is called; the trimmed-download test expects 1000 after a
     * range starting at 1000 ms.
     */
    public long trimCopiedFrom = -1;

    /**
     * Every empty view is a view holder wrapping one bare View made once per call; the lambda
     * supplies the holder that IEmptyView asks for.
     */
    private IEmptyView emptyView(Context context) {
        View view = new View(context);
        return () -> new RecyclerView.ViewHolder(view) { };
    }

    public Style getStyle() { return Style.GO; }
    public void onPauseDownload() { }
    public void onResumeDownload() { }
    public List<IMediaParams> getMediaParams(IWork origin, boolean trim) { return Collections.emptyList(); }
    /**
     * Video works get SimpleVideoParams and every other work gets SimpleImageParams; the trim flag
     * is not used.
     */
    public IMediaParams getMediaParam(IWork origin, boolean trim) { return origin.isVideo() ? new SimpleVideoParams(origin) : new SimpleImageParams(origin); }
    public boolean isSample(IWork work) { return false; }
    public IEmptyView getAlbumSampleEmptyView() { return emptyView(RuntimeEnvironment.getApplication()); }
    public boolean isWorkSegmentSelected(IWork work) { return false; }
    /**
     * Answers at once on the calling thread with an empty list, so no work counts as used in a
     * project.
     */
    public void queryWorksInProject(List<IWork> works, IWorksInProjectCallback callback) { callback.isUsedInProject(new ArrayList<>()); }
    public View getAlbumCameraStateView(Context context) { return new View(context); }
    public CameraConnectedState getCameraConnectedState() { return connectedState; }
    public IEmptyView getCameraConnectEmptyView() { return emptyView(RuntimeEnvironment.getApplication()); }
    public IEmptyView getPhoneAlbumEmptyView(FrameworksActivity act, ViewGroup parent) { return emptyView(parent.getContext()); }
    public IEmptyView getCameraDisconnectEmptyView(FrameworksActivity act) { return emptyView(act); }
    public String getModelPrefix() { return ""; }
    public String getMake() { return ""; }
    public String getAnalyticsLocal() { return "test"; }
    public void play(Context context, IWorkRepository.Location location, IWork currentWork, List<IWork> works, boolean trim) { played.add(currentWork); }
    public boolean isExportWithDenoise() { return false; }
    public void setExportWithDenoise(boolean enable) { }
    public Constraint getExportConstraint(IWork work, String uid, int[] dim) { return null; }
    public boolean supportTrimDownload() { return false; }
    public void launchPreviewTrimPlayerActivityForResult(FrameworksActivity act, IWork work, boolean isLocal, int requestCode) { }
    public void setStandByMode(CameraStandByMode standByMode) { }
    public void exportAkikoBatch(FrameworksActivity act, List<List<IMediaParams>> mediaParamsList) { }
    public void share(FrameworksActivity act, IMediaParams mediaParams, String shareTag) { }
    /**
     * Tells the listener the share finished at once, without sharing anything.
     */
    public void shareToCommunity(FrameworksActivity act, IWork work, String shareTag, IOnShareListener listener) { listener.onFinish(); }
    public boolean supportRemoteStar() { return false; }
    public boolean supportDeleteMatchLocalCamera() { return true; }
    public void clearAppCache() { }
    public boolean isAutoDownloadEnable() { return autoDownload; }
    public boolean isDeleteAfterDownload() { return false; }
    public boolean isStoreAutoDownloadList() { return false; }
    public boolean supportShowAllTabWithoutCameraConnect() { return true; }
    public void check265Support(Context context) { }
    public boolean supportDownloadPlaceHolder() { return false; }
    public boolean supportShowLocalFlagForCamera() { return true; }
    /**
     * Records the extra trim duration only; nothing is copied between the two works.
     */
    public void copyTrimWorkData(IWork localSrc, IWork localCopy, long extraTrimDuration) { trimCopiedFrom = extraTrimDuration; }
    /**
     * Every thumbnail path is the imageDir folder under the JVM's temp directory, whatever the
     * work.
     */
    public String getAlbumThumbnailPath(IWork work, String imageDir) { return new File(System.getProperty("java.io.tmpdir"), imageDir).getPath(); }
    public void registerCameraStateChangeListener(IOnCameraStateChangeListener listener) { }
    public void unRegisterCameraStateChangeListener(IOnCameraStateChangeListener listener) { }
    public void registerCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener) { }
    public void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener) { }
}
