/*
 * Runs blocking load steps on image or video parameter objects (extra data, thumbnails,
 * stabilizer, GPS, AAA and exposure data, proxy file) and turns each outcome into an int status.
 * Every step registers a new ReleasableImpl as a reference on the params, runs the load, removes
 * the reference, then asks the releasable whether its reference was released. Callers choose the
 * codes: 0 means finished or nothing to load, releasedResult means the releasable reports a
 * released reference, and the stabilizer loaders also take failedResult. The image and video
 * overloads follow the same pattern.
 */
package com.melsatra.insta360.frameworks.ui.player.utils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.ui.player.ReleasableImpl;
import com.melsatra.insta360.frameworks.ui.player.delegate.ProxyDelegate;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

public class LoadExtraUtils {

    private static final Logger sLogger = Logger.getLogger(LoadExtraUtils.class);

    /**
     * The releasable's tag is the caller's tag plus a step suffix; for example, tag "player" gives
     * "player_loadExtraData". No presence check comes first, so loadExtraData is always called.
     */
    public static int loadExtraData(IImageParams imageParams, String tag, int releasedResult) {
        ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadExtraData", null);
        // addReference must come before the load and removeReference after it, so the releasable
        // is registered for the whole load call.
        imageParams.addReference(releasableImpl);
        imageParams.loadExtraData();
        imageParams.removeReference(releasableImpl);
        return checkReleased(releasableImpl, releasedResult);
    }

    public static int loadThumbnail(IImageParams imageParams, String tag, int releasedResult) {
        // Without a thumbnail nothing is loaded and 0 is returned, the same code as a finished
        // load.
        if (imageParams.hasThumbnail()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadThumbnail", null);
            imageParams.addReference(releasableImpl);
            imageParams.loadThumbnail();
            imageParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, releasedResult);
        }
        return 0;
    }

    public static int loadStabilizer(final IImageParams imageParams, ILoadStabilizerListener listener, String tag, int failedResult, int releasedResult) {
        if (imageParams.hasGyroList()) {
            // Unlike the plain loaders, this releasable is given an action that calls
            // cancelStabilizer on these params.
            ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadStabilizer", new Runnable() {
                @Override
                public void run() {
                    imageParams.cancelStabilizer();
                }
            });
            imageParams.addReference(releasableImpl);
            // The image path always passes false here, while the video overload passes the value
            // of inputGyroBySegment().
            imageParams.createStabilizer(false);
            boolean ret = imageParams.loadStabilizer(listener);
            imageParams.removeReference(releasableImpl);
            // A failed load returns failedResult before the update calls and before release is
            // checked, so failure takes precedence over release.
            if (!ret) return failedResult;
            // These updates run after the reference has been removed and before release is
            // checked, so they also run when the result turns out to be releasedResult.
            imageParams.updateStabilizer(imageParams.getStabType());
            imageParams.updateStabilizerByFovAndDistanceIfNeeded();
            return checkReleased(releasableImpl, releasedResult);
        }
        return 0;
    }

    public static int loadExtraData(IVideoParams videoParams, String tag, int releasedResult) {
        ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadExtraData", null);
        videoParams.addReference(releasableImpl);
        videoParams.loadExtraData();
        videoParams.removeReference(releasableImpl);
        return checkReleased(releasableImpl, releasedResult);
    }

    public static int loadThumbnail(IVideoParams videoParams, String tag, int releasedResult) {
        if (videoParams.hasThumbnail()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadThumbnail", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadThumbnail();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, releasedResult);
        }
        return 0;
    }

    public static int loadThumbnailExt(IVideoParams videoParams, String tag, int releasedResult) {
        if (videoParams.hasThumbnailExt()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadThumbnailExt", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadThumbnailExt();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, releasedResult);
        }
        return 0;
    }

    public static int loadStabilizer(final IVideoParams videoParams, ILoadStabilizerListener listener, String tag, int failedResult, int releasedResult) {
        if (videoParams.hasGyroList()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadStabilizer", new Runnable() {
                @Override
                public void run() {
                    videoParams.cancelStabilizer();
                }
            });
            videoParams.addReference(releasableImpl);
            // The flag comes from the video params themselves instead of a fixed false.
            videoParams.createStabilizer(videoParams.inputGyroBySegment());
            boolean ret = videoParams.loadStabilizer(listener);
            videoParams.removeReference(releasableImpl);
            if (!ret) return failedResult;
            videoParams.updateStabilizer(videoParams.getStabType());
            videoParams.updateStabilizerByFovAndDistanceIfNeeded();
            return checkReleased(releasableImpl, releasedResult);
        }
        return 0;
    }

    public static int loadGpsData(IVideoParams videoParams, String tag, int releasedResult) {
        if (videoParams.hasGpsList()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadGps", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadGps();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, releasedResult);
        }
        return 0;
    }

    public static int loadAAAData(IVideoParams videoParams, String tag, int releasedResult) {
        if (videoParams.hasAAAList()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadAAA", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadAAA();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, releasedResult);
        }
        return 0;
    }

    public static int loadExposureData(IVideoParams videoParams, String tag, int releasedResult) {
        if (videoParams.hasExposureList()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_loadExposure", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadExposure();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, releasedResult);
        }
        return 0;
    }

    public static int prepareProxy(IVideoParams videoParams, final ProxyDelegate proxyDelegate, String tag, int releasedResult) {
        // The reference is registered on videoParams, but proxyDelegate does the work, and the
        // attached action cancels its proxy file. There is no presence check, so prepareProxyFile
        // is always called.
        ReleasableImpl releasableImpl = new ReleasableImpl(tag + "_generateProxy", new Runnable() {
            @Override
            public void run() {
                proxyDelegate.cancelProxyFile();
            }
        });
        videoParams.addReference(releasableImpl);
        proxyDelegate.prepareProxyFile();
        videoParams.removeReference(releasableImpl);
        return checkReleased(releasableImpl, releasedResult);
    }

    /**
     * The status comes only from isReferenceReleased. For example, with releasedResult -2, a
     * released reference gives -2 and any other state gives 0.
     */
    private static int checkReleased(ReleasableImpl releasable, int releasedResult) {
        if (releasable.isReferenceReleased()) return releasedResult;
        else return 0;
    }

}
