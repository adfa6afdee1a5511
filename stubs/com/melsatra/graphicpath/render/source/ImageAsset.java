/* Stand-in for the render engine's image file: size from the file; EXIF tags are written with
 * Android's ExifInterface on save; XMP and extra-info blocks are kept but not written. */
package com.melsatra.graphicpath.render.source;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageAsset extends Asset {
    private final Map<String, String> exif = new LinkedHashMap<>();
    private final Map<String, String> xmp = new LinkedHashMap<>();

    public ImageAsset(String path) {
        super(path);
    }

    public void setExifMetadata(String key, String value) {
        exif.put(key, value);
    }

    /** A tag set on this asset, else the file's own tag (key "Exif.<group>.<Tag>"); null when absent. */
    public String getExifMetadata(String key) {
        if (exif.containsKey(key)) return exif.get(key);
        try {
            return new ExifInterface(path).getAttribute(key.substring(key.lastIndexOf('.') + 1));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public void setXmpMetadata(String key, String value) {
        xmp.put(key, value);
    }

    public void appendNewExtraInfo(int options) {
    }

    /** Writes the EXIF tags set so far (key "Exif.<group>.<Tag>"); true on success. */
    public boolean save() {
        try {
            ExifInterface e = new ExifInterface(path);
            for (Map.Entry<String, String> t : exif.entrySet()) {
                String k = t.getKey();
                e.setAttribute(k.substring(k.lastIndexOf('.') + 1), t.getValue());
            }
            e.saveAttributes();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
