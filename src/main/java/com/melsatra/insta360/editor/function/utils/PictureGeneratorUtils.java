/*
 * Writes a 100×100 solid-colour JPEG carrying fixed image-asset metadata, and names that file
 * after its colour. Callers get the path from getSolidPictureFile and pass it, with the same
 * colour, to createPicture. A file that already exists is kept as it is. An IOException deletes
 * the partial file, so the next call builds it again.
 */
package com.melsatra.insta360.editor.function.utils;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.frameworks.asset.AssetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureGeneratorUtils {

    @WorkerThread
    public static void createPicture(@NonNull File file, @ColorInt @NonNull int argb) {
        if (!file.exists()) {
            try {
                // The file exists from this point on, so on failure the catch must delete it, or
                // the exists() check would skip it on every later call.
                file.createNewFile();
                Bitmap solidBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                solidBitmap.eraseColor(argb);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    solidBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                solidBitmap.recycle();
                ImageAsset imageAsset = new ImageAsset(file.getAbsolutePath());
                imageAsset.appendNewExtraInfo(3);
                AssetUtils.setOffset(imageAsset, "1_1548.283_1522.627_1520.890_0.833_1.109_90.618_3040_3040_1054");
                AssetUtils.setCameraType(imageAsset, "Insta360 Go");
                imageAsset.save();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
    }

    public static File getSolidPictureFile(@ColorInt int color) {
        // The file name is the signed int value, so opaque white 0xFFFFFFFF gives "-1.jpg".
        return new File(EditorPathUtils.getProjectSolidPicturePath(), color + ".jpg");
    }

}
