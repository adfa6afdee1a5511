/*
 * Pairs a source video's parameters with the transcode settings to apply to it; both are set once
 * in the constructor and exposed only through getters.
 */
package com.melsatra.insta360.share.model.transcode;

import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

public class TranscodeItem {

    private IVideoParams mVideoParams;
    private TranscodeParams mTranscodeParams;

    public TranscodeItem(IVideoParams videoParams, TranscodeParams transcodeParams) {
        mVideoParams = videoParams;
        mTranscodeParams = transcodeParams;
    }

    public IVideoParams getVideoParams() {
        return mVideoParams;
    }

    public TranscodeParams getTranscodeParams() {
        return mTranscodeParams;
    }
}
