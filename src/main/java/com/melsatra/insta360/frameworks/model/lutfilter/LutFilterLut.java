/*
 * Lazily loads a lookup table from a bundled asset into a shared instance and serves its payload
 * and cube dimensions.
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class LutFilterLut extends LutFilter {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LutFilterLut sInstance;

    private byte[] mData;
    private float[] mDimensions;

    private LutFilterLut() {
    }

    public static LutFilterLut getInstance() {
        if (sInstance == null) {
            sInstance = new LutFilterLut();
        }
        return sInstance;
    }

    @Override
    public byte[] getData() {
        // Either getter triggers loading. A failed load leaves both fields null, so later calls
        // try again.
        if (mData == null) {
            resolveLutFile();
        }
        return mData;
    }

    @Override
    public float[] getDimensions() {
        if (mDimensions == null) {
            resolveLutFile();
        }
        return mDimensions;
    }

    private void resolveLutFile() {
        try {
            InputStream ins = FrameworksApplication.getInstance().getAssets().open("lut/default.cube.inslut");
            byte[] bytes = new byte[ins.available()];
            ins.read(bytes);
            ins.close();

            // The first four bytes, read little-endian, give the edge length used for all three
            // dimensions.
            int len = bytes[0] + (bytes[1] << 8) + (bytes[2] << 16) + (bytes[3] << 24);

            // The table payload starts after an eight-byte header.
            mData = Arrays.copyOfRange(bytes, 8, bytes.length);
            mDimensions = new float[]{len, len, len};
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFilterName() {
        return "Lut";
    }
}
