/*
 * Shared filter named LutOff that supplies no table data or dimensions.
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

public class LutFilterOriginal extends LutFilter {

    private static LutFilterOriginal sInstance;

    private LutFilterOriginal() {
    }

    public static LutFilterOriginal getInstance() {
        if (sInstance == null) {
            sInstance = new LutFilterOriginal();
        }
        return sInstance;
    }

    @Override
    public byte[] getData() {
        // Both getters return null rather than empty arrays, so callers must check for null.
        return null;
    }

    @Override
    public float[] getDimensions() {
        return null;
    }

    @Override
    public String getFilterName() {
        return "LutOff";
    }
}
