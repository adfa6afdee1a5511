/*
 * Gson model of a reply that holds one track under "item"; the getter returns null when that key
 * is absent.
 */
package com.melsatra.insta360.editor.model.music.api;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class MusicItemResultWrapper {

    @SerializedName("item")
    private MusicItemResult mMusicItemResult;

    @Nullable
    public MusicItemResult getMusicItemResult() {
        return mMusicItemResult;
    }
}
