package com.melsatra.insta360.album.mvp.group;

import com.melsatra.insta360.album.AlbumApiImpl;
import com.melsatra.insta360.album.AlbumTestDependency;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.R;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.album.mvp.group.model.AlbumOperation;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;
import com.melsatra.insta360.frameworks.repository.TestAlbums;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The album's camera tab with the camera stand-in over USB: camera works downloaded to the phone, whole or trimmed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class AlbumCameraDownloadTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Counts photos made in the run; each count seeds the random bytes, so every photo in the run
     * has its own bytes.
     */
    private static int sRun;
    private AlbumTestDependency mDependency;
    private AlbumFragment mFragment;

    @Before
    public void setUp() throws Exception {
        // A fresh DCIM under the temporary folder serves as the phone album for each test, so
        // downloads from one test are gone in the next.
        TestAlbums.usePhoneFolder(mFolder.newFolder("DCIM"));
        TestAlbums.openUsbCamera();
        mDependency = new AlbumTestDependency();
        // ADAPTER rather than the default NONE, so the dependency reports a camera connected
        // through the adapter while the fragment runs.
        mDependency.connectedState = IAlbumDependency.CameraConnectedState.ADAPTER;
    }

    /** The tab is closed (its presenter stops listening) and a refresh it started ends in the test (the answer is posted to the main looper, which is reset after). */
    @After
    public void closeTab() {
        if (mFragment != null) {
            mFragment.getParentFragmentManager().beginTransaction().remove(mFragment).commitNow();
        }
        TestAlbums.refresh();
    }

    /** A photo of random bytes on the camera, under a new name each time (the camera folder is kept for the run). */
    private static byte[] cameraPhoto(String name) throws Exception {
        // 200 KiB of bytes from a Random seeded with the raised run counter; the same bytes are
        // returned for comparison with the download.
        byte[] content = new byte[200 * 1024];
        new Random(++sRun).nextBytes(content);
        Files.write(new File(TestAlbums.cameraFolder(), name).toPath(), content);
        return content;
    }

    private static File downloaded(String name) {
        // Downloads of camera works land in gallery/Camera01 under the app's files directory; an
        // empty name gives the folder itself.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery/Camera01/" + name);
    }

    private IWork onCamera(String name) {
        // Searches the repository's camera list by name; a missing name fails the test with an
        // AssertionError instead of returning null.
        for (IWork work : IWorkRepository.INSTANCE.getWorkList(Location.CAMERA, Type.ALL)) {
            if (work.getName().equals(name)) return work;
        }
        throw new AssertionError("not on the camera: " + name);
    }

    private static void waitHalfASecond() {
        // Half a second of wall-clock time, spent inside runUntil like the other waits in this
        // file rather than in a plain sleep.
        long end = System.currentTimeMillis() + 500;
        TestAlbums.runUntil("waited", () -> System.currentTimeMillis() > end);
    }

    /** Selects the camera work on the camera tab and taps download. */
    private IWork download(String name) {
        IWork work = onCamera(name);
        // The work must not have a local copy yet, so a later containLocalWork of true shows it
        // came from this download.
        assertFalse(work.containLocalWork());
        mFragment.getView().findViewById(R.id.album_fragment_rb_camera_album).performClick();
        AlbumFragmentTest.idle();
        // The click on the camera radio button must have switched the fragment to the camera
        // location before selection starts.
        assertEquals(Location.CAMERA, mFragment.getCurrentAlbumLocation());
        mFragment.mAlbumPresenter.setSelectedMode(true);
        mFragment.mAlbumPresenter.addSelectedWorks(Collections.singletonList(work));
        mFragment.updateUI(); // as a tap at the work's cell does: the action bar takes the selection
        ViewTexts.tap(mFragment.getView().findViewById(R.id.album_fragment_operation_view).findViewWithTag(AlbumOperation.DOWNLOAD)); // at its centre
        // Tapping download ends selection mode.
        assertFalse(mFragment.mAlbumPresenter.isSelectedMode());
        return work;
    }

    @Test
    public void selectedCameraPhotoIsDownloaded() throws Exception {
        byte[] content = cameraPhoto("IMG_20240107_090909_00_011.insp");
        TestAlbums.refresh();
        mFragment = AlbumFragmentTest.show(new AlbumApiImpl(mDependency));

        IWork work = download("IMG_20240107_090909_00_011.insp");
        File local = downloaded("IMG_20240107_090909_00_011.insp");
        // Both must hold: the file exists and the presenter no longer reports a download in
        // progress.
        TestAlbums.runUntil("download complete", () -> local.exists() && !mFragment.mAlbumPresenter.isDownloading());

        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        assertTrue(work.containLocalWork());
    }

    @Test
    public void autoDownloadFetchesCameraWorksAfterTheRefresh() throws Exception {
        byte[] content = cameraPhoto("IMG_20240108_080808_00_012.insp");
        TestAlbums.refresh();
        // Auto-download is switched on after the refresh but before the fragment is shown, and no
        // work is selected.
        mDependency.autoDownload = true;
        mFragment = AlbumFragmentTest.show(new AlbumApiImpl(mDependency));

        File local = downloaded("IMG_20240108_080808_00_012.insp");
        TestAlbums.runUntil("auto download complete", () -> local.exists() && !mFragment.mAlbumPresenter.isDownloading());
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void pausedDownloadWaitsUntilResumedAndCancelEmptiesTheQueue() throws Exception {
        byte[] content = cameraPhoto("IMG_20240109_070707_00_013.insp");
        cameraPhoto("IMG_20240109_070708_00_014.insp");
        TestAlbums.refresh();
        mFragment = AlbumFragmentTest.show(new AlbumApiImpl(mDependency));
        // Pausing before the work is queued means the queued download must not start until
        // resumed.
        mFragment.mAlbumPresenter.onDownloadToggle(true); // the user pauses
        assertTrue(IWorkDownloadDelegate.getInstance().isPauseByCustom());

        download("IMG_20240109_070707_00_013.insp");
        TestAlbums.runUntil("queued", () -> mFragment.mAlbumPresenter.isDownloading());
        waitHalfASecond();
        File local = downloaded("IMG_20240109_070707_00_013.insp");
        assertFalse(local.exists());
        // Half a second later the file is still missing while the queue still holds the work.
        assertTrue(mFragment.mAlbumPresenter.isDownloading());

        mFragment.mAlbumPresenter.onDownloadToggle(false); // resume
        TestAlbums.runUntil("download complete", () -> local.exists() && !mFragment.mAlbumPresenter.isDownloading());
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));

        // Paused again, so the second photo stays in the queue until the cancel empties it; after
        // resuming, half a second passes and no file appears.
        mFragment.mAlbumPresenter.onDownloadToggle(true);
        download("IMG_20240109_070708_00_014.insp");
        TestAlbums.runUntil("queued", () -> mFragment.mAlbumPresenter.isDownloading());
        mFragment.mAlbumPresenter.tryCancelAllDownload();
        TestAlbums.runUntil("queue emptied", () -> !mFragment.mAlbumPresenter.isDownloading());
        mFragment.mAlbumPresenter.onDownloadToggle(false);
        waitHalfASecond();
        assertFalse(downloaded("IMG_20240109_070708_00_014.insp").exists());
    }

    /** The trim player's download of a range (IAlbumApi.addDownloadTask with bounds): a dated copy next to full downloads. */
    @Test
    public void trimmedRangeOfACameraVideoIsDownloaded() throws Exception {
        File onCamera = new File(TestAlbums.cameraFolder(), "VID_20240110_060606_00_015.mp4");
        try (InputStream in = getClass().getResourceAsStream("/camera/sample.mp4")) {
            // The sample resource holds a 3 s MP4 header, so the camera work reports a 3000 ms
            // duration.
            Files.copy(in, onCamera.toPath()); // a 3 s MP4 header
        }
        TestAlbums.refresh();
        IWork work = onCamera(onCamera.getName());
        assertEquals(3000, work.getDurationInMs());

        // Asks for the range from 1000 to 2000 ms, with no fragment shown.
        new AlbumApiImpl(mDependency).addDownloadTask(work, 1000, 2000); // the trim player's download button
        TestAlbums.runUntil("queued", () -> !IWorkDownloadDelegate.getInstance().getDownloadWorksList().isEmpty());
        // Downloads are resumed by hand, since no album tab is open to do it.
        IWorkDownloadDelegate.getInstance().resumeDownload(); // as the album tab does when it comes back
        File[] trimmed = new File[1];
        TestAlbums.runUntil("trimmed download complete", () -> {
            // The trimmed copy's name starts with the camera file's base name and an opening
            // parenthesis; exactly one such file must exist and the queue must be empty.
            File[] files = downloaded("").listFiles((dir, name) -> name.startsWith("VID_20240110_060606_00_015("));
            trimmed[0] = files != null && files.length == 1 ? files[0] : null;
            return trimmed[0] != null && IWorkDownloadDelegate.getInstance().getDownloadWorksList().isEmpty();
        });
        // The copy holds the same bytes as the file on the camera.
        assertArrayEquals(Files.readAllBytes(onCamera.toPath()), Files.readAllBytes(trimmed[0].toPath()));
        assertEquals(1000, mDependency.trimCopiedFrom); // the host carries the edits over to the copy from the trim start
    }
}
