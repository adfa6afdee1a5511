/*
 * Drives DefaultThirdPlatformApiImpl from a plain Robolectric activity that acts as the caller.
 * Each sign-in or share call should start ThirdPartyActionActivity. The test creates that activity
 * by hand from the started intent, so the platform flow runs in onCreate. Listeners record their
 * outcomes as strings in mResults. The tests then check that the flow activity is finishing and
 * that the ThirdPlatformManager singleton has dropped its pending listener and params. Two Street
 * View tests reach private methods of GoogleStreetViewShareResourceAPI by reflection, to check the
 * thread that upload progress arrives on and the GPS time format.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView.GoogleStreetViewShareResourceAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and share calls through IThirdPlatformApi, run by ThirdPartyActionActivity over the platform SDKs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThirdPlatformTestApplication.class)
public class DefaultThirdPlatformApiImplTest {

    /**
     * JUnit builds a new test instance for each test, so the API object and result list start
     * fresh, while ThirdPlatformManager's singleton is shared.
     */
    private final IThirdPlatformApi mApi = new DefaultThirdPlatformApiImpl();
    private final List<String> mResults = new ArrayList<>();
    private Activity mCaller;

    @Before
    public void setUp() {
        // setup takes the caller through create, start and resume, so the API has a live activity
        // to start the flow from.
        mCaller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs the flow the API started in ThirdPartyActionActivity and returns it. Only created: the flow
     * runs in onCreate, and FrameworksActivity.onResume calls the analytics SDK, whose classes the
     * test JVM refuses (VerifyError).
     */
    private ActivityController<ThirdPartyActionActivity> runActionActivity() {
        // Takes the intent the API started from the caller; the component check fails if some
        // other activity was started.
        Intent intent = shadowOf(mCaller).getNextStartedActivity();
        assertEquals(ThirdPartyActionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ThirdPartyActionActivity> flow = Robolectric.buildActivity(ThirdPartyActionActivity.class, intent).create();
        // Idling runs whatever the flow posted during onCreate, so the listener has answered by
        // the time this returns.
        ShadowLooper.idleMainLooper();
        return flow;
    }

    /**
     * Each outcome becomes one string, so a test can check the whole sequence with a single
     * comparison; progress is ignored.
     */
    private IThirdPlatformApi.IShareResultListener shareListener() {
        return new IThirdPlatformApi.IShareResultListener() {
            public void onProgress(float progress) { }
            public void onSuccess() { mResults.add("success"); }
            public void onCancel() { mResults.add("cancel"); }
            public void onFail(int errCode, int errSubCode, String errMsg) { mResults.add("fail " + errCode + " " + errSubCode); }
        };
    }

    @Test
    public void qqLinkShareAnswersCancelledAndClosesTheFlow() {
        IThirdPlatformApi.ShareLinkParams params = new IThirdPlatformApi.ShareLinkParams();
        params.mUrl = "https://share.example/p/1";
        params.mTitle = "post";
        mApi.shareAsLink(mCaller, IThirdPlatformApi.Platform.QQ, params, shareListener());

        ThirdPartyActionActivity activity = runActionActivity().get();

        // Exactly one result: the flow must not answer twice.
        assertEquals(1, mResults.size());
        assertEquals("cancel", mResults.get(0));
        assertTrue(activity.isFinishing());
        assertNull(ThirdPlatformManager.getInstance().mShareResultListener);
        assertNull(ThirdPlatformManager.getInstance().mShareLinkParams);
    }

    /** Without a thumbnail the card takes the app icon, decoded for real (NATIVE graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weiboLinkShareWithoutThumbnailReachesTheWeiboAnswer() {
        IThirdPlatformApi.ShareLinkParams params = new IThirdPlatformApi.ShareLinkParams();
        params.mUrl = "https://share.example/p/2";
        params.mTitle = "post";
        mApi.shareAsLink(mCaller, IThirdPlatformApi.Platform.WEIBO, params, shareListener());

        ActivityController<ThirdPartyActionActivity> flow = runActionActivity();
        // newIntent passes the flow the very intent it started, so the reply path runs without the
        // real app.
        flow.newIntent(shadowOf(flow.get()).getNextStartedActivity()); // the stand-in comes back as the Weibo app would

        assertEquals("[cancel]", mResults.toString());
    }

    /** A file that is no image (decoded for real, NATIVE graphics) fails the WeChat share instead of crashing the flow. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wechatShareOfAFileThatIsNoImageFailsAndClosesTheFlow() throws Exception {
        File file = File.createTempFile("share", ".jpg");
        // Text saved under a .jpg name, so only decoding can reveal that it is no image.
        Files.write(file.toPath(), "not an image".getBytes());
        IThirdPlatformApi.ShareResourcesParams params = new IThirdPlatformApi.ShareResourcesParams();
        params.mFilePath = file.getAbsolutePath();
        mApi.shareAsResources(mCaller, IThirdPlatformApi.Platform.WECHAT, params, shareListener());

        ThirdPartyActionActivity activity = runActionActivity().get();

        // The failure codes are checked as the flow reports them; what matters is a fail answer
        // instead of an exception.
        assertEquals("[fail -21302 -1]", mResults.toString());
        assertTrue(activity.isFinishing());
        assertNull(ThirdPlatformManager.getInstance().mShareResultListener);
    }

    @Test
    public void weiboAccountAuthAnswersCancelled() {
        mApi.authWithPermission(mCaller, IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.AuthType.Account,
                new IThirdPlatformApi.IAuthResultListener() {
                    public void onSuccess() { mResults.add("success"); }
                    public void onCancel() { mResults.add("cancel"); }
                    public void onFail(int errCode, int errSubCode, String errMsg) { mResults.add("fail " + errCode); }
                });

        ThirdPartyActionActivity activity = runActionActivity().get();

        assertEquals("[cancel]", mResults.toString());
        assertTrue(activity.isFinishing());
        assertNull(ThirdPlatformManager.getInstance().mAuthResultListener);
        // A cancelled sign-in must leave Weibo not authorized.
        assertTrue(!mApi.isAuth(IThirdPlatformApi.Platform.WEIBO));
    }

    @Test
    public void platformWithoutBackEndFailsAtOnceWithoutOpeningTheFlow() {
        // Default params are enough, since this platform fails on the spot, before any activity is
        // started.
        mApi.shareAsLink(mCaller, IThirdPlatformApi.Platform.YOUTUBE, new IThirdPlatformApi.ShareLinkParams(), shareListener());

        assertEquals("[fail -21900 -1]", mResults.toString());
        // No next started intent confirms that no flow activity was opened.
        assertNull(shadowOf(mCaller).getNextStartedActivity());
    }

    /** Upload progress reaches the share listener on the main thread, where the share screen shows it. */
    @Test
    public void streetViewUploadProgressArrivesOnTheMainThread() throws Exception {
        List<Boolean> onMainThread = new ArrayList<>();
        IThirdPlatformApi.ShareResourcesParams params = new IThirdPlatformApi.ShareResourcesParams();
        // A bare relative name, not a real file; the test only needs the upload to end in some
        // result.
        params.mFilePath = "pano.jpg";
        GoogleStreetViewShareResourceAPI api = GoogleStreetViewShareResourceAPI.getInstance();
        api.start(mCaller, params, new IThirdPlatformApi.IShareResultListener() {
            // Records whether each progress call ran on the main looper; the assertion expects
            // exactly one call, made on it.
            public void onProgress(float progress) { onMainThread.add(Looper.myLooper() == Looper.getMainLooper()); }
            public void onSuccess() { mResults.add("success"); }
            public void onCancel() { mResults.add("cancel"); }
            public void onFail(int errCode, int errSubCode, String errMsg) { mResults.add("fail"); }
        });
        // the metadata step as it runs after sign-in, which needs Google's account app
        Method uploadMetaData = GoogleStreetViewShareResourceAPI.class.getDeclaredMethod("startUploadMetaData");
        // The method is private, so setAccessible is needed before invoke; calling it directly
        // skips the sign-in step.
        uploadMetaData.setAccessible(true);
        uploadMetaData.invoke(api);

        // Drives the main looper, which delivers posted progress and the final result; success and
        // failure both end the wait.
        TestAlbums.runUntil("upload ended", () -> !mResults.isEmpty());
        assertEquals("[true]", onMainThread.toString());
    }

    /** A video's GPS times reach Street View with their milliseconds as the fraction of a second. */
    @Test
    public void streetViewGpsTimeKeepsItsMilliseconds() throws Exception {
        // getFormatTime is private and takes epoch milliseconds; the expected string keeps the 123
        // ms as .123 and ends in Z.
        Method format = GoogleStreetViewShareResourceAPI.class.getDeclaredMethod("getFormatTime", long.class);
        format.setAccessible(true);
        // 2024-01-02T03:04:05.123 UTC
        assertEquals("2024-01-02T03:04:05.123Z", format.invoke(GoogleStreetViewShareResourceAPI.getInstance(), 1704164645123L));
    }
}
