/*
 * Runs the IWorkRepository singleton against a DCIM folder inside a TemporaryFolder, which
 * TestAlbums.usePhoneFolder sets as the phone album before each test. Each test writes files,
 * calls TestAlbums.refresh to scan and wait, then reads getWorkList by location and type. The
 * files are either 8x4 JPEGs from TestAlbums.photo or three-byte files from bytes. That is enough
 * to check which files become works, how they group, and what the star, recycle-bin and delete
 * calls do. The class extends ServerTest because a refresh reports to its web server.
 */
package com.melsatra.insta360.frameworks.repository;

import com.melsatra.insta360.frameworks.ServerTest;


import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location;
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phone album: files found in the original folder become works, which can be starred and recycled (rows kept through the Realm replacement). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class IWorkRepositoryTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File mOriginal;

    @Before
    public void setUp() throws Exception {
        mOriginal = mFolder.newFolder("DCIM");
        // This must run before any refresh, because the configuration's original folder is where
        // the scan looks.
        TestAlbums.usePhoneFolder(mOriginal);
    }

    private File photo(String name) throws Exception {
        return TestAlbums.photo(mOriginal, name);
    }

    private File bytes(String name) throws Exception {
        // Three bytes make a non-empty file that is never decoded as an image; the hidden-file
        // test shows empty files are skipped.
        File file = new File(mOriginal, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Looks works up by name so the tests don't depend on list order; the error message lists
     * everything that was found.
     */
    private IWork find(List<IWork> works, String name) {
        for (IWork work : works) {
            if (work.getName().equals(name)) return work;
        }
        throw new AssertionError("no work " + name + " in " + works);
    }

    @Test
    public void phoneAlbumListsWorksThenStarsAndRecyclesThem() throws Exception {
        photo("IMG_20240102_030405_00_001.jpg");
        // The two videos share every name field but the 00/10 one, and the assertions below expect
        // them as one work with two urls.
        bytes("VID_20240102_040506_00_002.mp4");
        bytes("VID_20240102_040506_10_002.mp4");
        TestAlbums.refresh();

        List<IWork> phone = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL);
        // Three files give two works: the photo on its own, and the two videos merged.
        assertEquals(2, phone.size());
        IWork photo = find(phone, "IMG_20240102_030405_00_001.jpg");
        IWork video = find(phone, "VID_20240102_040506_00_002.mp4");
        assertTrue(photo.isPhoto());
        assertEquals(2, video.getUrls().length);
        // The width of 8 matches the JPEG that TestAlbums.photo writes, so the width is read from
        // the file itself.
        assertEquals(8, photo.getWidth());

        IWorkRepository.INSTANCE.starWorkList(new ArrayList<>(Collections.singletonList(photo)));
        assertTrue(IWorkRepository.INSTANCE.isWorkStar(photo));
        assertTrue(IWorkRepository.INSTANCE.getWorkList(Location.ALL, Type.STAR).contains(photo));

        IWorkRepository.INSTANCE.recycleBinWorkList(new ArrayList<>(Collections.singletonList(video)));
        assertTrue(IWorkRepository.INSTANCE.isWorkRecycleBin(video));
        assertFalse(IWorkRepository.INSTANCE.getWorkList(Location.ALL, Type.REMAIN).contains(video));

        TestAlbums.refresh(); // the stored star and recycle-bin rows sort the works again on the next scan
        List<IWork> remain = IWorkRepository.INSTANCE.getWorkList(Location.ALL, Type.REMAIN);
        // After the rescan, only the photo is still outside the recycle bin, and it is still the
        // only starred work.
        assertEquals(1, remain.size());
        assertEquals(1, IWorkRepository.INSTANCE.getWorkList(Location.ALL, Type.STAR).size());
    }

    @Test
    public void hiddenAndEmptyFilesAreSkippedAndOddNamesStandAlone() throws Exception {
        // A name outside the IMG_ pattern is still listed, as a work of its own.
        File odd = photo("holiday.jpg");
        // A dot-prefixed file and a zero-byte file follow; neither may show up in the list.
        photo(".IMG_20240103_050607_00_004.jpg");
        new File(mOriginal, "IMG_20240103_050607_00_005.jpg").createNewFile();
        TestAlbums.refresh();

        List<IWork> phone = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL);
        assertEquals(1, phone.size());
        assertArrayEquals(new String[]{odd.getPath()}, phone.get(0).getUrls());
    }

    @Test
    public void deletingAPhoneVideoAlsoDeletesItsLrvFile() throws Exception {
        File video = bytes("VID_20240104_010203_00_006.mp4");
        File lrv = bytes("LRV_20240104_010203_01_006.mp4");
        TestAlbums.refresh();
        IWork work = find(IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL), video.getName());

        final boolean[] done = {false};
        // Deletion finishes later: done flips in the callback, and runUntil drives the main looper
        // until it does.
        IWorkRepository.INSTANCE.deleteWorkList(new ArrayList<>(Collections.singletonList(work)), true, false, () -> done[0] = true);
        TestAlbums.runUntil("deleted", () -> done[0]);

        assertFalse(video.exists());
        // The LRV file was never listed as a work of its own, yet it must be removed along with
        // its video.
        assertFalse(lrv.exists());
    }

    @Test
    public void filesInHiddenAndCacheSubfoldersAreNotListed() throws Exception {
        photo("IMG_20240105_010203_00_007.jpg");
        // The hidden folder and the download folder each get a valid photo, so only the folder
        // rules can keep those photos out.
        File hidden = new File(mOriginal, ".thumbnails");
        File download = new File(mOriginal, "download");
        assertTrue(hidden.mkdir() && download.mkdir());
        TestAlbums.photo(hidden, "IMG_20240105_010203_00_008.jpg");
        TestAlbums.photo(download, "IMG_20240105_010203_00_009.jpg");
        TestAlbums.refresh();

        List<IWork> phone = IWorkRepository.INSTANCE.getWorkList(Location.PHONE, Type.ALL);
        assertEquals(1, phone.size());
        assertEquals("IMG_20240105_010203_00_007.jpg", phone.get(0).getName());
    }
}
