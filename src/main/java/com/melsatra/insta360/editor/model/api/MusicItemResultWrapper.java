/*
 * Gson wrapper for a JSON object whose "item" key holds one music entry; the getter returns null
 * when that key is absent.
 */
package com.melsatra.insta360.editor.model.api;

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
