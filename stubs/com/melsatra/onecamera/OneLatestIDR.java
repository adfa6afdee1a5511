/* Stand-in for the camera SDK's latest key frame of the preview stream; the stand-in decodes no video, so it has none to give. */
package com.melsatra.onecamera;

public class OneLatestIDR {
}
