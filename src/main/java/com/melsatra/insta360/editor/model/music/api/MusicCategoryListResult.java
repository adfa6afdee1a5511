/*
 * Gson model of the music list reply. Its "musics" array becomes category results, and the list
 * stays empty when the key is absent.
 */
package com.melsatra.insta360.editor.model.music.api;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryListResult {

    @SerializedName("musics")
    private List<MusicCategoryResult> mMusics = new ArrayList<>();

    @Nullable
    public List<MusicCategoryResult> getMusics() {
        return mMusics;
    }
}
