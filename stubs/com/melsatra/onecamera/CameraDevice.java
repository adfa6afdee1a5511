/*
 * Stand-in for the camera itself, the device that the camera SDK (OneCamera over USB/Wi-Fi, OneBle over Bluetooth)
 * talks to: one camera on this machine. It answers each request through the link that sent it, keeps the options,
 * photo options and timelapse options it is given and answers them back, reports serial, firmware, battery and the
 * storage of its media folder, installs an uploaded firmware image (then restarts, dropping its links), and lists
 * (with the size and length their headers give) and serves (MediaServer) the files of that folder. No real capture:
 * a capture copies a file of the folder's samples/ subfolder into the folder under a camera-style name. It also
 * holds the one Bluetooth remote control that a camera-side scan finds. Plugged in through the USB adapter, it is a USB
 * device with vendor id USB_VENDOR_ID (12345), the id of the app's res/xml/device_filter.xml. It starts never
 * activated (activate_time 0).
 *
 * Settings (Java system properties):
 *   camera.media.dir  media folder (default <java.io.tmpdir>/camera-standin); samples in its samples/ subfolder
 *   camera.host       address the camera answers and serves files on (default 127.0.0.1); the code's fixed camera
 *                     address must be pointed here
 *   camera.port       port of the media server (default 0 = any free port, reported as OneCamera.getTunelPort())
 *   camera.serial     serial number (default GOSTANDIN0001)
 */
package com.melsatra.onecamera;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.BitmapFactory;

import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.DisconnectBTPeripheral;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CalibrateGyroResp;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.EraseSdcardResp;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.MediaFile;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetStandbyResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraDevice {

    /** The way back to one connection (OneCamera or OneBle): each call is delivered on that connection's handler. */
    public interface Link {
        void notice(int type, int errorCode, Object obj);

        void stillImage(TakePictureResponse response);

        void recordState(int state, VideoResult result);

        void timelapseState(int state, VideoResult result);

        /** The camera dropped the link (it restarts). */
        void lost();
    }

    /** Vendor id of the camera's USB device (through the USB adapter). */
    public static final int USB_VENDOR_ID = 12345;
    /** Where the camera's files live on the camera; a uri is this prefix plus the file name. */
    public static final String URI_PREFIX = "/DCIM/Camera01/";
    /** Error code of a capture command that the camera cannot take in its current state. */
    public static final int ERROR_BUSY = -1;
    /** Error code (the HTTP reason) of a refused firmware upload: its header names no version. */
    public static final int ERROR_NOT_FIRMWARE = -2;

    private static final String[] PHOTO_TYPES = {".insp", ".jpg", ".jpeg", ".dng"};
    private static final String[] VIDEO_TYPES = {".insv", ".mp4"};
    private static final long PHOTO_BYTES = 4L << 20;
    private static final String REMOTE_VERSION = "1.0.0";
    /** How long (real time) installing a firmware image takes before the camera restarts. */
    private static final long INSTALL_MS = 500;

    private static CameraDevice sInstance;

    private final File mMediaDir;
    private final File mSamplesDir;
    private final File mExtraDir;
    private final String mHost;
    private final String mSerial;
    private final Options mOptions = new Options();
    private final HashMap<Integer, PhotoOptions> mPhotoOptions = new HashMap<>();
    private final HashMap<Integer, TimelapseOptionsInfo> mTimelapseOptions = new HashMap<>();
    private final Set<Link> mLinks = new LinkedHashSet<>();
    private final AtomicLong mRequestIds = new AtomicLong();
    private final BTPeripheral mRemote;
    private MediaServer mServer;
    private long mClockOffsetMs;
    private int mCaptureState;
    private long mCaptureStartMs;
    private int mFileNumber;

    public static synchronized CameraDevice get() {
        if (sInstance == null) {
            sInstance = new CameraDevice();
        }
        return sInstance;
    }

    private CameraDevice() {
        File defaultDir = new File(System.getProperty("java.io.tmpdir"), "camera-standin");
        mMediaDir = new File(System.getProperty("camera.media.dir", defaultDir.getPath()));
        mSamplesDir = new File(mMediaDir, "samples");
        mExtraDir = new File(mMediaDir, ".extra");
        mMediaDir.mkdirs();
        mHost = System.getProperty("camera.host", "127.0.0.1");
        mSerial = System.getProperty("camera.serial", "GOSTANDIN0001");

        mOptions.put("serial_number", mSerial);
        mOptions.put("uuid", UUID.nameUUIDFromBytes(mSerial.getBytes()).toString());
        mOptions.put("firmwarerevision", "v1.0.0");
        mOptions.put("camera_type", "GO");
        mOptions.put("video_resolution-width", 2560);
        mOptions.put("video_resolution-height", 1440);
        mOptions.put("video_resolution-fps", 30);
        mOptions.put("photo_size-width", 2560);
        mOptions.put("photo_size-height", 2560);
        mOptions.put("video_bitrate", 40000000);
        mOptions.put("audio_bitrate", 128000);
        mOptions.put("audio_samplerate", 48000);
        mOptions.put("battery_status-battery_level", 100);
        mOptions.put("battery_status-battery_scale", 100);
        mOptions.put("battery_status-power_type", 0);
        mOptions.put("time_zone_seconds_from_gmt", TimeZone.getDefault().getRawOffset() / 1000);
        mOptions.put("activate_time", 0L);
        mOptions.put("authorization_id", "");
        mOptions.put("bt_remote_version", "");
        mOptions.put("wifi_ssid", bleName() + ".OSC");
        mOptions.put("wifi_password", mSerial.substring(Math.max(0, mSerial.length() - 8)));
        mOptions.put("wifi_channel", 6);
        mRemote = new BTPeripheral("Remote " + mSerial.substring(Math.max(0, mSerial.length() - 4)),
                address((mSerial + "remote").hashCode()).getBytes());
    }

    /** Whether the camera answers at this address: only at the camera.host setting. */
    public boolean answersAt(String address) {
        return mHost.equals(address);
    }

    /** Port of the media server, started on first use. */
    public synchronized int httpPort() {
        if (mServer == null) {
            try {
                mServer = new MediaServer(this, mHost, Integer.getInteger("camera.port", 0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mServer.port();
    }

    public synchronized void attach(Link link) {
        mLinks.add(link);
        httpPort();
    }

    public synchronized void detach(Link link) {
        mLinks.remove(link);
    }

    // ---------------------------------------------------------------- Bluetooth identity

    /** Frame rate of recordings, from the video resolution option. */
    public synchronized int getFps() {
        return mOptions.getVideoFPS();
    }

    /** Bluetooth name of the camera: "GO " and the end of the serial. */
    public String bleName() {
        return "GO " + mSerial.substring(Math.max(0, mSerial.length() - 6));
    }

    public String bleAddress() {
        return address(mSerial.hashCode());
    }

    /** The camera and the remote as the phone's Bluetooth sees them. */
    public List<BluetoothDevice> bleDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothDevice camera = bluetoothDevice(bleAddress(), bleName());
        BluetoothDevice remote = bluetoothDevice(new String(mRemote.mac_addr), mRemote.name);
        if (camera != null) {
            devices.add(camera);
        }
        if (remote != null) {
            devices.add(remote);
        }
        return devices;
    }

    public String remoteAddress() {
        return new String(mRemote.mac_addr);
    }

    private static String address(int hash) {
        return String.format(Locale.US, "C0:4E:%02X:%02X:%02X:%02X",
                (hash >> 24) & 0xff, (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff);
    }

    /**
     * A platform Bluetooth device for the address. Its name normally comes from the radio; when the app is hosted by
     * Robolectric there is none, so the name is given to Robolectric's Bluetooth device shadow.
     */
    private static BluetoothDevice bluetoothDevice(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not hosted by Robolectric: the platform reports the name
        }
        return device;
    }

    // ---------------------------------------------------------------- options

    private long reply(Link link, int type, int errorCode, Object obj, long id) {
        link.notice(type, errorCode, obj);
        return id;
    }

    public synchronized long getOptions(Link link, Collection<String> names) {
        long id = mRequestIds.incrementAndGet();
        refreshLiveOptions();
        Options result = new Options();
        for (String name : names == null ? mOptions.names() : names) {
            if (mOptions.get(name) != null) {
                result.put(name, mOptions.get(name));
            }
        }
        return reply(link, 54, 0, new GetOptionsResp(id, 0, result), id);
    }

    public synchronized long setOptions(Link link, Options options) {
        long id = mRequestIds.incrementAndGet();
        for (String name : options.names()) {
            if ("local_time".equals(name)) {
                mClockOffsetMs = options.getLocalTime() * 1000 - System.currentTimeMillis();
            }
            mOptions.put(name, options.get(name));
        }
        return reply(link, 53, 0, new SetOptionsResp(id, 0), id);
    }

    /** Values that follow the camera's state: clock, storage of the media folder, what still fits on it. */
    private void refreshLiveOptions() {
        long free = mMediaDir.getUsableSpace();
        int bitrate = mOptions.getVideoBitrate();
        mOptions.put("local_time", (System.currentTimeMillis() + mClockOffsetMs) / 1000);
        mOptions.put("storage_state-card_state", mMediaDir.isDirectory() ? 0 : 1);
        mOptions.put("storage_state-total_space", mMediaDir.getTotalSpace());
        mOptions.put("storage_state-free_space", free);
        mOptions.put("remaining_pictures", (int) Math.min(Integer.MAX_VALUE, free / PHOTO_BYTES));
        mOptions.put("remaining_capture_time", (int) Math.min(Integer.MAX_VALUE, bitrate > 0 ? free * 8 / bitrate : 0));
    }

    private PhotoOptions photoOptions(int mode) {
        PhotoOptions options = mPhotoOptions.get(mode);
        if (options == null) {
            options = new PhotoOptions();
            options.setRecordDuration(30);
            mPhotoOptions.put(mode, options);
        }
        return options;
    }

    public synchronized long getPhotoOptions(Link link, int mode, Collection<String> names) {
        long id = mRequestIds.incrementAndGet();
        PhotoOptions stored = photoOptions(mode);
        PhotoOptions result = new PhotoOptions();
        for (String name : names == null ? stored.names() : names) {
            if (stored.get(name) != null) {
                result.put(name, stored.get(name));
            }
        }
        return reply(link, 56, 0, new GetPhotographyOptionsResp(id, result), id);
    }

    public synchronized long setPhotoOptions(Link link, int mode, PhotoOptions options) {
        long id = mRequestIds.incrementAndGet();
        PhotoOptions stored = photoOptions(mode);
        for (String name : options.names()) {
            stored.put(name, options.get(name));
        }
        return reply(link, 55, 0, new SetPhotographyOptionsResp(id, 0), id);
    }

    private static TimelapseOptionsInfo copy(TimelapseOptionsInfo info) {
        TimelapseOptionsInfo copy = new TimelapseOptionsInfo();
        copy.durationS = info.durationS;
        copy.lapseTimeMs = info.lapseTimeMs;
        copy.accelerateFequency = info.accelerateFequency;
        return copy;
    }

    public synchronized long getTimelapseOptions(Link link, int mode) {
        long id = mRequestIds.incrementAndGet();
        TimelapseOptionsInfo stored = mTimelapseOptions.get(mode);
        if (stored == null) {
            // the camera's starting values, among those the app offers: speed-up x6; timelapse video and interval
            // shots every 3 s for 30 s, static timelapse every 15 s for 10 min, interval record every minute for 2 min
            stored = new TimelapseOptionsInfo();
            stored.lapseTimeMs = mode == 3 ? 15000 : mode == 4 ? 60000 : 3000;
            stored.durationS = mode == 3 ? 600 : mode == 4 ? 120 : 30;
            stored.accelerateFequency = 6;
            mTimelapseOptions.put(mode, stored);
        }
        return reply(link, 61, 0, new GetTimelapseOptionsResp(id, 0, copy(stored)), id);
    }

    public synchronized long setTimelapseOptions(Link link, SetTimelapseOptions request) {
        long id = mRequestIds.incrementAndGet();
        mTimelapseOptions.put(request.mode, copy(request.timelapse_options));
        return reply(link, 62, 0, new SetTimelapseOptionsResp(id, 0), id);
    }

    /** The camera asks its owner nothing: every phone is let in and becomes the authorized one. */
    public synchronized long checkAuthorization(Link link, String phoneId) {
        long id = mRequestIds.incrementAndGet();
        mOptions.put("authorization_id", phoneId);
        return reply(link, 78, 0, new CheckAuthorizationResp(id, 0, 0), id);
    }

    public synchronized long calibrateGyro(Link link, CalibrateGyro request) {
        long id = mRequestIds.incrementAndGet();
        return reply(link, 65, request.gyro_count > 0 ? 0 : ERROR_BUSY, new CalibrateGyroResp(id), id);
    }

    /** The stand-in has no power states: the mode is accepted. */
    public synchronized long setStandby(Link link, int mode) {
        long id = mRequestIds.incrementAndGet();
        return reply(link, 95, 0, new SetStandbyResp(id, 0), id);
    }

    /** The stream is accepted and reported started; the stand-in sends no frames, so the parameters are not kept. */
    public synchronized long startStream(Link link, StartStreamingParam param) {
        long id = mRequestIds.incrementAndGet();
        return reply(link, 50, 0, new StartStreamResp(id), id);
    }

    public synchronized void stopStream(Link link) {
        link.notice(51, 0, null);
    }

    // ---------------------------------------------------------------- capture

    /** Capture state of a timelapse mode: 1 timelapse video, 2 interval shots, 3 static timelapse, 4 interval record. */
    private static int timelapseState(int mode) {
        switch (mode) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 11;
            default:
                return 12;
        }
    }

    public synchronized long getCaptureStatus(Link link) {
        long id = mRequestIds.incrementAndGet();
        int seconds = mCaptureState == 0 ? 0 : (int) ((System.currentTimeMillis() - mCaptureStartMs) / 1000);
        CameraCaptureStatus status = new CameraCaptureStatus(mCaptureState, seconds, 0);
        return reply(link, 72, 0, new GetCurrentCaptureStatusResp(id, 0, status), id);
    }

    public synchronized void takePicture(Link link, TakePicture request) {
        if (mCaptureState != 0) {
            link.stillImage(new TakePictureResponse(ERROR_BUSY, new MediaFile("", 0, 0), null));
            return;
        }
        int count = request.mode == 1 && request.aeb_ev_bias != null ? request.aeb_ev_bias.length : 1;
        MediaFile[] files = new MediaFile[Math.max(count, 1)];
        for (int i = 0; i < files.length; i++) {
            files[i] = newMediaFile("IMG", PHOTO_TYPES, request.extra_metadata, 0);
        }
        link.stillImage(new TakePictureResponse(0, files[0], count > 1 ? files : null));
    }

    private VideoResult start(int state) {
        if (mCaptureState != 0) {
            return new VideoResult(ERROR_BUSY, new MediaFile("", 0, 0));
        }
        mCaptureState = state;
        mCaptureStartMs = System.currentTimeMillis();
        return new VideoResult(0, new MediaFile("", 0, 0));
    }

    private VideoResult stop(int state, byte[] extra) {
        if (mCaptureState != state) {
            return new VideoResult(ERROR_BUSY, new MediaFile("", 0, 0));
        }
        long length = System.currentTimeMillis() - mCaptureStartMs;
        mCaptureState = 0;
        boolean photo = state == 3;
        return new VideoResult(0, newMediaFile(photo ? "IMG" : "VID", photo ? PHOTO_TYPES : VIDEO_TYPES, extra, photo ? 0 : length));
    }

    /** Normal record (state 1) or bullet time (state 7). */
    public synchronized void startRecord(Link link, int state) {
        VideoResult result = start(state);
        link.recordState(result.error_code == 0 ? 0 : 1, result);
    }

    public synchronized void stopRecord(Link link, int state, byte[] extra) {
        link.recordState(1, stop(state, extra));
    }

    public synchronized void startTimelapse(Link link, StartTimelapse request) {
        VideoResult result = start(timelapseState(request.mode));
        link.timelapseState(result.error_code == 0 ? 0 : 2, result);
    }

    public synchronized void stopTimelapse(Link link, StopTimelapse request) {
        link.timelapseState(2, stop(timelapseState(request.mode), request.extraData));
    }

    public synchronized void resetRecord() {
        mCaptureState = 0;
    }

    // ---------------------------------------------------------------- files

    /** The file of a camera uri (only its name counts, so a uri cannot leave the media folder). */
    public File mediaFile(String uri) {
        return new File(mMediaDir, new File(uri).getName());
    }

    private List<File> mediaFiles() {
        List<File> files = new ArrayList<>();
        File[] all = mMediaDir.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.isFile() && !file.getName().startsWith(".")) {
                    files.add(file);
                }
            }
        }
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    private static boolean isRaw(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".dng") || lower.endsWith(".raw");
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.US);
    }

    /** First sample whose type is one of types, or null. */
    private File sample(String[] types) {
        File[] samples = mSamplesDir.listFiles();
        if (samples == null) {
            return null;
        }
        Arrays.sort(samples);
        for (File sample : samples) {
            if (sample.isFile() && Arrays.asList(types).contains(extension(sample.getName()))) {
                return sample;
            }
        }
        return null;
    }

    /**
     * Writes a new capture: a copy of a sample of the right type (an empty file when the folder has none), named
     * PREFIX_date_time_00_number.ext as the camera names its files, with the capture's metadata as its extra data.
     */
    private MediaFile newMediaFile(String prefix, String[] types, byte[] metadata, long lengthMs) {
        File sample = sample(types);
        String ext = sample != null ? extension(sample.getName()) : types[0];
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis() + mClockOffsetMs));
        File file;
        do {
            mFileNumber++;
            file = new File(mMediaDir, String.format(Locale.US, "%s_%s_00_%03d%s", prefix, stamp, mFileNumber, ext));
        } while (file.exists());
        try {
            if (sample != null) {
                Files.copy(sample.toPath(), file.toPath());
            } else {
                file.createNewFile();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String uri = URI_PREFIX + file.getName();
        if (metadata != null && metadata.length > 0) {
            writeExtra(uri, 1, metadata);
        }
        return new MediaFile(uri, file.length(), lengthMs);
    }

    /** Media type 3 lists the RAW files, any other type the rest; start/limit select a page. */
    public synchronized long getFileList(Link link, GetFileList request) {
        long id = mRequestIds.incrementAndGet();
        List<String> uris = new ArrayList<>();
        for (File file : mediaFiles()) {
            if (isRaw(file.getName()) == (request.media_type == 3)) {
                uris.add(URI_PREFIX + file.getName());
            }
        }
        int from = Math.min(Math.max(request.start, 0), uris.size());
        int to = (int) Math.min(uris.size(), (long) from + Math.max(request.limit, 0));
        return reply(link, 59, 0, new GetFileListResp(id, new ArrayList<>(uris.subList(from, to))), id);
    }

    public synchronized long getFileInfoList(Link link) {
        long id = mRequestIds.incrementAndGet();
        List<FileInfo> infos = new ArrayList<>();
        for (File file : mediaFiles()) {
            String uri = URI_PREFIX + file.getName();
            infos.add(new FileInfo(uri, withMediaInfo(file, readExtra(uri, 1))));
        }
        return reply(link, 76, 0, new GetFileInfoListResp(id, infos), id);
    }

    /**
     * The extra data of a file followed by what the file itself tells, as the render engine's metadata entries
     * ([u16 key length][key][i32 value length][value]): "dimension" (two ints) from an image's or an MP4 video's header,
     * and "total_time" (a double, seconds) from the video's movie header.
     */
    private static byte[] withMediaInfo(File file, byte[] extra) {
        long[] info = new long[4]; // width, height, duration, timescale
        if (Arrays.asList(VIDEO_TYPES).contains(extension(file.getName()))) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                readMp4Boxes(in, in.length(), info);
            } catch (IOException e) {
                return extra; // not an MP4 file
            }
        } else {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            info[0] = Math.max(0, bounds.outWidth);
            info[1] = Math.max(0, bounds.outHeight);
        }
        ByteBuffer out = ByteBuffer.allocate(extra.length + 50).put(extra);
        if (info[0] > 0) {
            out.putShort((short) 9).put("dimension".getBytes(StandardCharsets.US_ASCII)).putInt(8).putInt((int) info[0]).putInt((int) info[1]);
        }
        if (info[3] > 0) {
            out.putShort((short) 10).put("total_time".getBytes(StandardCharsets.US_ASCII)).putInt(8).putDouble((double) info[2] / info[3]);
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    /** Walks MP4 boxes up to end: duration/timescale from mvhd, the size of the first track that has one from tkhd. */
    private static void readMp4Boxes(RandomAccessFile in, long end, long[] info) throws IOException {
        while (in.getFilePointer() + 8 <= end) {
            long start = in.getFilePointer();
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, StandardCharsets.US_ASCII);
            size = size == 1 ? in.readLong() : size == 0 ? end - start : size;
            if (size < 8) {
                throw new IOException("bad box " + name);
            }
            if (name.equals("moov") || name.equals("trak")) {
                readMp4Boxes(in, start + size, info);
            } else if (name.equals("mvhd") || (name.equals("tkhd") && info[0] == 0)) {
                boolean wide = in.readInt() >>> 24 == 1; // version 1: 64-bit times
                if (name.equals("mvhd")) {
                    in.skipBytes(wide ? 16 : 8);
                    info[3] = in.readInt() & 0xffffffffL;
                    info[2] = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                } else {
                    in.skipBytes(wide ? 84 : 72);
                    info[0] = in.readInt() >>> 16; // 16.16 fixed point
                    info[1] = in.readInt() >>> 16;
                }
            }
            in.seek(start + size);
        }
    }

    public synchronized long deleteFiles(Link link, DeleteFiles request) {
        long id = mRequestIds.incrementAndGet();
        int errorCode = 0;
        for (String uri : request.mDeleteUris) {
            deleteExtras(uri);
            File file = mediaFile(uri);
            if (file.exists() && !file.delete()) {
                errorCode = ERROR_BUSY;
            }
        }
        return reply(link, 58, errorCode, new DeleteFilesResp(id), id);
    }

    public synchronized long eraseStorage(Link link) {
        long id = mRequestIds.incrementAndGet();
        int errorCode = 0;
        for (File file : mediaFiles()) {
            deleteExtras(URI_PREFIX + file.getName());
            if (!file.delete()) {
                errorCode = ERROR_BUSY;
            }
        }
        return reply(link, 64, errorCode, new EraseSdcardResp(id), id);
    }

    private File extraFile(String uri, int type) {
        return new File(mExtraDir, new File(uri).getName() + "." + type);
    }

    /** Extra data of one type stored with a file (empty when none was stored). */
    private byte[] readExtra(String uri, int type) {
        File file = extraFile(uri, type);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeExtra(String uri, int type, byte[] data) {
        mExtraDir.mkdirs();
        try {
            Files.write(extraFile(uri, type).toPath(), data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void deleteExtras(String uri) {
        File[] extras = mExtraDir.listFiles();
        String name = new File(uri).getName() + ".";
        if (extras != null) {
            for (File extra : extras) {
                if (extra.getName().startsWith(name)) {
                    extra.delete();
                }
            }
        }
    }

    public synchronized long getFileExtra(Link link, GetFileExtra request) {
        long id = mRequestIds.incrementAndGet();
        int errorCode = mediaFile(request.uri).isFile() ? 0 : ERROR_BUSY;
        return reply(link, 57, errorCode, new GetFileExtraResp(id, readExtra(request.uri, request.extra_type)), id);
    }

    public synchronized long setFileExtra(Link link, SetFileExtra request) {
        long id = mRequestIds.incrementAndGet();
        int errorCode = ERROR_BUSY;
        if (mediaFile(request.uri).isFile()) {
            writeExtra(request.uri, request.extra_type, request.data);
            errorCode = 0;
        }
        return reply(link, 60, errorCode, new SetFileExtraResp(id), id);
    }

    /**
     * Called by the media server with an uploaded image: kept. Its version ("v1.0.1", in the camera's form) is what its first line names
     * after "GO CAMERA FIRMWARE " (the server's images start so); null when it names none (not a firmware image).
     */
    synchronized String firmwareUploaded(byte[] image) throws IOException {
        Files.write(new File(mMediaDir, ".firmware.bin").toPath(), image);
        Matcher head = Pattern.compile("GO CAMERA FIRMWARE v?([0-9.]+)\n")
                .matcher(new String(image, 0, Math.min(image.length, 64), StandardCharsets.ISO_8859_1));
        return head.lookingAt() ? "v" + head.group(1) : null;
    }

    /** Installs the version: after the install time the camera reports it done and restarts, dropping every link. */
    void install(String version) {
        try {
            Thread.sleep(INSTALL_MS);
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            mOptions.put("firmwarerevision", version);
            for (Link link : mLinks) {
                link.notice(0, 0, null);
                link.lost();
            }
            mLinks.clear();
        }
    }

    // ---------------------------------------------------------------- remote control

    public synchronized void scanPeripherals(Link link, ScanBTPeripheral request) {
        BTPeripheral[] found = request.peripheral_type == 1 ? new BTPeripheral[]{mRemote} : new BTPeripheral[0];
        link.notice(12, 0, new NotificatoinDiscoverBTPeripheral(found));
    }

    /** Pairs the remote; once paired the camera reports its version (notice 17). */
    public synchronized void connectPeripheral(Link link, ConnectToBTPeripheral request) {
        if (request.peripheral == null || !Arrays.equals(request.peripheral.mac_addr, mRemote.mac_addr)) {
            return;
        }
        mOptions.put("bt_remote_version", REMOTE_VERSION);
        mOptions.put("bt_remote_type", 1);
        link.notice(13, 0, null);
        link.notice(17, 0, null);
    }

    public synchronized void disconnectPeripheral(Link link, DisconnectBTPeripheral request) {
        mOptions.put("bt_remote_version", "");
        link.notice(14, 0, new NotificatoinDisconnectedPeripheral(request.peripheral));
    }
}
