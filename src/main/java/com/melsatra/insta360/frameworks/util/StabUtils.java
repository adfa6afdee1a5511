/*
 * Two hand-written lookup tables, one for each direction, keyed first by the CameraType resolved
 * from the camera type string and then by file type. getStabTypeByGyroMode turns a gyro mode into
 * a stabilization type. getGyroModeByStabType goes the other way. The two are not exact inverses:
 * several forward inputs share one output, and active stabilization has no reverse entry. A change
 * to one table usually needs a matching change in the other.
 */
package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.model.FileType;

// Maps between camera gyro modes and stabilization types, per camera and file type; -1 means none.
public class StabUtils {

    /**
     * An unlisted gyro mode falls to each branch's default case, so only a camera and file type
     * pair that is not covered reaches the final -1.
     */
    public static int getStabTypeByGyroMode(String cameraType, FileType fileType, boolean isActiveStab, int gyroMode) {
        switch (CameraType.getForType(cameraType)) {
            // GO handles only FISH_EYE: gyro mode 1 gives -1, 2 gives 4, and any other mode, such
            // as 0 or 3, gives 2.
            case GO:
                switch (fileType) {
                    case FISH_EYE:
                        switch (gyroMode) {
                            case 1:
                                return -1;
                            case 2:
                                return 4;
                            default:
                                return 2;
                        }
                }
                break;
            case ONEX:
                switch (fileType) {
                    case VR360:
                        // With active stabilization on, the gyro mode is ignored and the result is
                        // always 5.
                        if (isActiveStab) {
                            return 5;
                        } else {
                            switch (gyroMode) {
                                case 1:
                                    return -1;
                                case 5:
                                    return 2;
                                default:
                                    return 0;
                            }
                        }
                }
                break;
            case AKIKO:
                switch (fileType) {
                    // Both sides of this branch return, so VR360 never falls through into the
                    // FISH_EYE case below.
                    case VR360:
                        if (isActiveStab) {
                            return 5;
                        } else {
                            switch (gyroMode) {
                                case 1:
                                    return -1;
                                case 5:
                                    return 2;
                                default:
                                    return 0;
                            }
                        }
                    case FISH_EYE:
                        // Only mode 1 means none; both 0 and 2 give 4.
                        switch (gyroMode) {
                            case 1:
                                return -1;
                            default:
                                return 4;
                        }
                }
                break;
            // NANOS ignores isActiveStab, unlike ONEX and AKIKO.
            case NANOS:
                switch (fileType) {
                    case VR360:
                        switch (gyroMode) {
                            case 1:
                                return -1;
                            case 5:
                                return 2;
                            default:
                                return 0;
                        }
                }
        }
        return -1;
    }

    /**
     * An unmatched stabType drops out of its inner switch to the final -1. So does any
     * active-stabilization VR360 case, which means stab type 5 never maps back to a gyro mode.
     */
    public static int getGyroModeByStabType(String cameraType, FileType fileType, boolean isActiveStab, int stabType) {
        switch (CameraType.getForType(cameraType)) {
            case GO:
                switch (fileType) {
                    case FISH_EYE:
                        // Stab 2 maps back to 0, so a forward gyro mode 3, which gives 2,
                        // round-trips to 0.
                        switch (stabType) {
                            case -1:
                                return 1;
                            case 2:
                                return 0;
                            case 4:
                                return 2;
                        }
                }
                break;
            case ONEX:
                switch (fileType) {
                    case VR360:
                        if (!isActiveStab) {
                            switch (stabType) {
                                case -1:
                                    return 1;
                                case 0:
                                    return 0;
                                case 2:
                                    return 5;
                            }
                        }
                        break;
                }
                break;
            case AKIKO:
                switch (fileType) {
                    // Stab 4 maps back to 0, although the forward table gives 4 for both 0 and 2,
                    // so gyro mode 2 round-trips to 0.
                    case FISH_EYE:
                        switch (stabType) {
                            case -1:
                                return 1;
                            case 4:
                                return 0;
                        }
                        break;
                    case VR360:
                        if (!isActiveStab) {
                            switch (stabType) {
                                case -1:
                                    return 1;
                                case 0:
                                    return 0;
                                case 2:
                                    return 5;
                            }
                        }
                        break;
                }
                break;
            case NANOS:
                switch (fileType) {
                    case VR360:
                        // Like the forward table, NANOS ignores the active stabilization flag
                        // here.
                        switch (stabType) {
                            case -1:
                                return 1;
                            case 0:
                                return 0;
                            case 2:
                                return 5;
                        }
                }
                break;
        }
        return -1;
    }

}
