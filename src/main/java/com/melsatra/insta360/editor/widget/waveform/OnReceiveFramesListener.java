/*
 * Callback that receives a batch of frames as 16-bit short values.
 */
package com.melsatra.insta360.editor.widget.waveform;

public interface OnReceiveFramesListener {
    void onReceiveFrames(short[] frames);
}
