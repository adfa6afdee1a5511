package com.melsatra.insta360.frameworks.camera.utils;

import com.melsatra.onecamera.OneDriverInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names of the camera options and photo options the controllers sync.
 */
public class OptionsHelper {

    /**
     * The values of the String constants of OneDriverInfo.Options, in no particular order.
     */
    public static List<String> getAllOptions() {
        List<String> list = new ArrayList<>();
        for (Field field : OneDriverInfo.Options.class.getDeclaredFields()) {
            if (field.getType().equals(String.class)) {
                try {
                    list.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * The per-function-mode photo options BaseCamera reads.
     */
    public static List<String> getAllPhotoOptions() {
        return Arrays.asList("log_mode_enable", "raw_capture_type", "record_duration", "flicker",
                "exposure_bias", "photo_self_timer",
                "still_exposure-program", "still_exposure-iso", "still_exposure-shutter",
                "video_exposure-program", "video_exposure-iso", "video_exposure-shutter");
    }
}
