/*
 * Copies one bundled asset, opened through the context's AssetManager, to a file path in 1 KB
 * chunks. Music uses it to write a built-in track to its playback path the first time that file is
 * needed.
 */
package com.melsatra.insta360.editor.single.view.bgm;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopyer {

    private final static String ASSET_LIST_FILENAME = "assets.lst";

    private final Context mContext;
    private final AssetManager mAssetManager;
    private File mAppDirectory;

    public AssetCopyer(Context context) {
        mContext = context;
        mAssetManager = mContext.getAssets();
    }

    /**
     * Throws IOException if the asset can't be opened or a read or write fails; an existing target
     * file is overwritten. The output is closed before the input, and the input is still closed
     * when opening the output fails.
     */
    public void copyToSdcard(String assets, String targetFile) throws IOException{
        InputStream input =mAssetManager.open(assets);
        try {
            OutputStream output =new FileOutputStream(targetFile);
            boolean copied = false;
            try {
                byte[] buffer =new byte[1024];

                int nCount = input.read(buffer);
                // read returns -1 at end of stream, which ends the loop; with this non-empty
                // buffer it returns at least one byte until then.
                while(nCount>0 ){
                    output.write(buffer,0,nCount);
                    nCount = input.read(buffer);
                }
                output.flush();
                copied = true;
            } finally {
                output.close();
                // A partial copy is removed, or getTempFile would take it as the finished file.
                if (!copied) {
                    new File(targetFile).delete();
                }
            }
        } finally {
            input.close();
        }
    }
}
