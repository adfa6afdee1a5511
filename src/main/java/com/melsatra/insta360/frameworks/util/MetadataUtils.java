package com.melsatra.insta360.frameworks.util;

import com.melsatra.graphicpath.render.source.ImageAsset;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is used as a tool class to
 * set ImageAsset's metadata(Exif etc.)
 */
public class MetadataUtils {

    /**
     * @param paths            Image absolute path
     * @param latitude         Latitude: north + south -
     * @param longitude        Longitude: east + west -
     * @param altitudeInMeters Altitude: above +, below -, for example 2.37f
     */
    public static void writeGPSExif(String paths, double latitude, double longitude, double altitudeInMeters) {
        // This property is using for Android image insert GPS information
        ImageAsset imageAsset = new ImageAsset(paths);

        // Should call parse method before do anything
        imageAsset.parse(256);
        imageAsset.setExifMetadata("Exif.GPSInfo.GPSProcessingMethod", "65 83 67 73 73 0 0 0 72 89 66 82 73 68 45 70 73 88");
        imageAsset.setExifMetadata("Exif.GPSInfo.GPSVersionID", "2 2 0 0");
        // Set Latitude
        imageAsset.setExifMetadata("Exif.GPSInfo.GPSLatitude", doubleToDegreeMinuteSecond(latitude));
        // Set LatitudeRef
        imageAsset.setExifMetadata("Exif.GPSInfo.GPSLatitudeRef", latitude >= 0 ? "N" : "S");
        // Set Longitude
        imageAsset.setExifMetadata("Exif.GPSInfo.GPSLongitude", doubleToDegreeMinuteSecond(longitude));
        // Set LongitudeRef
        imageAsset.setExifMetadata("Exif.GPSInfo.GPSLongitudeRef", longitude >= 0 ? "E" : "W");
        // Set Altitude
        imageAsset.setExifMetadata("Exif.GPSInfo.GPSAltitude", altitudeString(altitudeInMeters));
        // Set AltitudeRef
        imageAsset.setExifMetadata("Exif.GPSInfo.GPSAltitudeRef", altitudeInMeters < 0 ? "1" : "0");

        imageAsset.save();
    }

    public static void writePanoInfo(String path, String captureSoftware, String stitchingSoftware, int imageWidth, int imageHeight, long dateTimeMillis) {
        // This property is using for Android image insert panorama information
        ImageAsset jpegAsset = new ImageAsset(path);

        jpegAsset.parse(512);
        jpegAsset.setXmpMetadata("Xmp.GPano.UsePanoramaViewer", "True");
        jpegAsset.setXmpMetadata("Xmp.GPano.CaptureSoftware", captureSoftware);
        jpegAsset.setXmpMetadata("Xmp.GPano.StitchingSoftware", stitchingSoftware);
        jpegAsset.setXmpMetadata("Xmp.GPano.ProjectionType", "equirectangular");
        jpegAsset.setXmpMetadata("Xmp.GPano.CroppedAreaImageWidthPixels", imageWidth + "");
        jpegAsset.setXmpMetadata("Xmp.GPano.CroppedAreaImageHeightPixels", imageHeight + "");
        jpegAsset.setXmpMetadata("Xmp.GPano.FullPanoWidthPixels", imageWidth + "");
        jpegAsset.setXmpMetadata("Xmp.GPano.FullPanoHeightPixels", imageHeight + "");
        jpegAsset.setXmpMetadata("Xmp.GPano.CroppedAreaLeftPixels", "0");
        jpegAsset.setXmpMetadata("Xmp.GPano.CroppedAreaTopPixels", "0");
        jpegAsset.setXmpMetadata("Xmp.GPano.SourceImageCreateTime", getDateTime(dateTimeMillis));

        jpegAsset.save();
    }

    public static void writeNormalExif(String path, String make, String model, long dateTimeMillis) {
        // This property is using for Android image insert make, model and date information
        ImageAsset jpegAsset = new ImageAsset(path);

        // Should call parse method before do anything
        jpegAsset.parse(256);
        jpegAsset.setExifMetadata("Exif.Image.Make", make);
        jpegAsset.setExifMetadata("Exif.Image.Model", model);
        jpegAsset.setExifMetadata("Exif.Image.DateTime", getDateTime(dateTimeMillis));

        jpegAsset.save();
    }

    private static String getDateTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        return format.format(date);
    }

    private static String doubleToDegreeMinuteSecond(double value) {
        if (value < 0) {
            value = -value;
        }

        int degrees = (int) Math.floor(value);
        double minuteSecondPart = (value - degrees) * 60;
        int minutes = (int) Math.floor(minuteSecondPart);
        int seconds = (int) Math.floor((minuteSecondPart - minutes) * 60 * 100);
        return String.format(Locale.US, "%d/1 %d/1 %d/100", degrees, minutes, seconds);
    }

    private static String altitudeString(double value) {
        int altitude = (int) Math.round(value * 100);
        return String.format(Locale.US, "%d/100", altitude);
    }
}
