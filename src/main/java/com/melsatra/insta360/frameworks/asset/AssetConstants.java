/*
 * Maps each metadata enum to the int stored for it, and back again. Each constant keeps its int in
 * a final field. Each fromValue scans values() in declaration order and returns the first match.
 * An int with no matching constant is handled per enum: SubMediaType and OffsetConvertState return
 * null, LogoType falls back to NONE and TriggerSource falls back to CAMERA_BUTTON.
 */
package com.melsatra.insta360.frameworks.asset;

/**
 * Values stored in a work's metadata, as enums with their stored int.
 */
public class AssetConstants {

    /**
     * Kind of a shot; photos below 100, videos from 100.
     */
    public enum SubMediaType {
        /**
         * The photo kinds use 0 to 4. AssetUtils.getSubMediaType falls back to PHOTO_NORMAL's 0
         * for a non-video asset that has no stored value.
         */
        PHOTO_NORMAL(0),
        PHOTO_HDR(1),
        PHOTO_INTERVALSHOOTING(2),
        PHOTO_BURST(3),
        PHOTO_AEB_NIGHT_MODE(4),
        /**
         * VIDEO_NORMAL's 100 is the fallback AssetUtils.getSubMediaType uses for a video asset
         * that has no stored value.
         */
        VIDEO_NORMAL(100),
        VIDEO_TIMELAPSE(101),
        VIDEO_STATIC_TIMELAPSE(102),
        VIDEO_BULLETTIME(103),
        VIDEO_HDR(104);

        private final int value;

        SubMediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Null for a value no constant has.
         */
        public static SubMediaType fromValue(int value) {
            for (SubMediaType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Callers must check for null here. A stored int that no constant has, such as 5 or
            // 105, lands on this line.
            return null;
        }
    }

    /**
     * Corrections applied to a work's stitching offset.
     */
    public enum OffsetConvertState {
        WaterProof(1),
        DivingWater(2),
        DivingAir(3),
        StitchOptimization(4);

        private final int value;

        OffsetConvertState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static OffsetConvertState fromValue(int value) {
            for (OffsetConvertState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            // The same null rule as SubMediaType applies: no constant has 0, so a stored 0 comes
            // back as null.
            return null;
        }
    }

    /**
     * Logo burnt into the shot.
     */
    public enum LogoType {
        NONE(0),
        DEFAULT(1),
        CUSTOMIZED(2);

        private final int value;

        LogoType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static LogoType fromValue(int value) {
            for (LogoType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Unlike the two enums above, an unknown value reads as NONE; for example,
            // fromValue(7) gives NONE.
            return NONE;
        }
    }

    /**
     * What started the shot.
     */
    public enum TriggerSource {
        CAMERA_BUTTON(0),
        APP(1),
        REMOTE(2);

        private final int value;

        TriggerSource(int value) {
            this.value = value;
        }

        public static TriggerSource fromValue(int value) {
            for (TriggerSource source : values()) {
                if (source.value == value) {
                    return source;
                }
            }
            // An unknown value reads as CAMERA_BUTTON, the constant whose int is 0. That is also
            // the value AssetUtils.getTriggerSource returns when nothing is stored.
            return CAMERA_BUTTON;
        }
    }
}
