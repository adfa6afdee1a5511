/*
 * Holds the list of bundled background tracks, parsed with Gson from the asset
 * musics/bgm/config.json. createFromAssets gives each track that has a path a destination in the
 * editor's bgm folder named after its title plus ".mp4", initializes it and marks it local. It
 * returns null if reading the asset throws an IOException. getInstance caches one parsed copy;
 * tracks can be looked up by case-insensitive title or by list position.
 */
package com.melsatra.insta360.editor.single.view.bgm;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class MusicConfig {

    /**
     * Filled by Gson from the JSON key "musics".
     */
    @SerializedName("musics")
    List<Music> mMusics;

    /**
     * Double-checked locking on the volatile field builds the copy once. If parsing fails,
     * instance stays null and the next call tries again.
     */
    public static MusicConfig getInstance() {
        if (instance == null) {
            synchronized (MusicConfig.class) {
                if (instance == null) {
                    instance = MusicConfig.createFromAssets(null);
                }
            }
        }

        return instance;
    }

    private static volatile MusicConfig instance = null;

    private MusicConfig() {
    }

    @Override
    public String toString() {
        return "MusicConfig{" +
                "size=" + mMusics.size() +
                "musics=" + mMusics +
                '}';
    }

    /**
     * Returns the first track whose title matches regardless of case, or null if none does.
     */
    public Music getByName(String name) {
        for (Music music : mMusics) {
            if (music.mTitle.equalsIgnoreCase(name)) {
                return music;
            }
        }

        return null;
    }

    public List<Music> getMusics() {
        return mMusics;
    }

    /**
     * A null track gives 0, the same as the first entry. A track not in the list gives -1 from
     * indexOf, which depends on Music's equals.
     */
    public int getMusicPosition(Music music) {
        if (music != null && mMusics != null) {
            return mMusics.indexOf(music);
        }
        return 0;
    }

    public static MusicConfig createFromAssets(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = FrameworksApplication.getInstance().getAssets().open("musics/bgm/config.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            Gson gson = new Gson();
            MusicConfig musicConfig = gson.fromJson(inputStreamReader, MusicConfig.class);

            for (Music music : musicConfig.mMusics) {
                String finialPath = Editor.getInstance().getDependency().getBgmFolder();
                String finialName = music.mTitle + ".mp4";
                // Tracks without a path get no destination path but are still initialized and
                // marked local.
                if (!TextUtils.isEmpty(music.mPath)) {
                    music.mFinialPath = new File(finialPath, finialName).getAbsolutePath();
                }
                music.init(FrameworksApplication.getInstance());

                music.mIsLocal = true;
            }
            return musicConfig;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The asset stream is closed on success and on failure; an error on close is only
            // logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an IOException has been logged.
        return null;
    }

}
