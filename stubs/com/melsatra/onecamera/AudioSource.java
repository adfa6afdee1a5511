/* Stand-in for the camera SDK's audio source of a preview stream. */
package com.melsatra.onecamera;

public enum AudioSource {
    AUDIO_NONE,
    AUDIO_CAMERA
}
