/*
 * Tests of DownloadWorker that need no network: an OkHttpClient whose interceptor builds every
 * response itself stands in for the server, and the worker's run() is called on the test thread,
 * so the download is over when download returns. The listener writes only end events into mEvents,
 * which each test compares in full. The saved file is found at the folder's
 * MD5Util.getMD5String(URL) + ".mp3", and a resumed download starts from temp/<same hash>.part
 * under the same folder.
 */
package com.melsatra.insta360.editor.utils.ultradownloader;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.util.MD5Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The music downloader's worker: a track fetched over http ends as the whole file, and its listener hears the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class DownloadWorkerTest {

    /**
     * The one URL the worker is given; its hash names both the partial file and the finished file.
     */
    private static final String URL = "http://music.test/track.mp3";

    /**
     * A new folder for each test, removed afterwards, so a part file left by one test can't be
     * resumed by another.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final List<String> mEvents = new ArrayList<>();

    /**
     * Progress is ignored so that mEvents holds only "complete" and "error <code>" entries, in the
     * order they came.
     */
    private final DownloadListener mListener = new DownloadListener() {
        @Override
        public void onError(String url, int errorCode) {
            mEvents.add("error " + errorCode);
        }

        @Override
        public void onProgress(String url, float progress) {
        }

        @Override
        public void onComplete(String url) {
            mEvents.add("complete");
        }
    };

    /**
     * 10000 bytes counting 0, 1, 2 … and wrapping every 256, so a 4000-byte prefix followed by a
     * whole copy (14000 bytes) can't equal the track.
     */
    private static byte[] track() {
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        return bytes;
    }

    /** A server answering every request with 200 and the given body. */
    private static OkHttpClient server(final ResponseBody body) {
        // The interceptor returns a 200 response without calling chain.proceed, so no connection
        // is opened and each request gets the given body.
        return new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(body).build()).build();
    }

    private File download(File dir, OkHttpClient client) {
        // run() is called directly rather than on a thread, so all listener calls have happened
        // before the next line; the last argument is a callback that does nothing.
        new DownloadWorker(client, URL, Arrays.asList(URL), dir, mListener, worker -> kotlin.Unit.INSTANCE).run();
        return new File(dir, MD5Util.getMD5String(URL) + ".mp3");
    }

    /** A resumed download whose server ignores the range and sends the whole track keeps just that track. */
    @Test
    public void resumedDownloadGivenTheWholeTrackKeepsOnlyTheTrack() throws Exception {
        File dir = mFolder.newFolder("music");
        // A partial file where a resumed download would find it: its first 4000 bytes match the
        // track's first 4000.
        File part = new File(new File(dir, "temp"), MD5Util.getMD5String(URL) + ".part");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(track(), 4000));

        // The reply is a full 200 with all 10000 bytes, not a range reply holding the remaining
        // 6000.
        File file = download(dir, server(ResponseBody.create(MediaType.get("audio/mpeg"), track())));

        assertEquals(Arrays.asList("complete"), mEvents);
        // Exactly the track: 10000 bytes, not the old 4000 followed by the new 10000.
        assertArrayEquals(track(), Files.readAllBytes(file.toPath()));
    }

    /** A track sent without a length (chunked) is saved and reported complete. */
    @Test
    public void trackOfUnknownLengthIsSavedAndReported() throws Exception {
        File dir = mFolder.newFolder("music");

        // A content length of -1 marks the length as unknown; the Buffer still holds the full
        // 10000 bytes.
        File file = download(dir, server(ResponseBody.create(MediaType.get("audio/mpeg"), -1L, new Buffer().write(track()))));

        assertEquals(Arrays.asList("complete"), mEvents);
        assertArrayEquals(track(), Files.readAllBytes(file.toPath()));
    }
}
