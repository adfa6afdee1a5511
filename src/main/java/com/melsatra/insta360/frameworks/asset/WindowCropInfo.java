/*
 * Holds a source width and height and an output width and height, and packs them as four
 * little-endian ints into a 16-byte record in that order. The byte constructor decodes the same
 * layout, so passing toBytes output back to it restores all four values.
 */
package com.melsatra.insta360.frameworks.asset;

public class WindowCropInfo {

    public WindowCropInfo() {
    }

    /**
     * Each field reads four bytes at its own offset; a field whose bytes fall past the end of a
     * short array becomes 0, and a null array makes all four fields 0.
     */
    public WindowCropInfo(byte[] bytes) {
        srcWidth = ByteConvertUtils.bytes2Int(bytes, 0);
        srcHeight = ByteConvertUtils.bytes2Int(bytes, 4);
        desWidth = ByteConvertUtils.bytes2Int(bytes, 8);
        desHeight = ByteConvertUtils.bytes2Int(bytes, 12);
    }

    public byte[] toBytes() {
        // The fixed size of 16 matches the four 4-byte slots the constructor reads at offsets 0,
        // 4, 8 and 12.
        byte[] bytes = new byte[16];
        System.arraycopy(ByteConvertUtils.int2Bytes(srcWidth), 0, bytes, 0, 4);
        System.arraycopy(ByteConvertUtils.int2Bytes(srcHeight), 0, bytes, 4, 4);
        System.arraycopy(ByteConvertUtils.int2Bytes(desWidth), 0, bytes, 8, 4);
        System.arraycopy(ByteConvertUtils.int2Bytes(desHeight), 0, bytes, 12, 4);
        return bytes;
    }

    /** 原始宽 */
    private int srcWidth;
    /** 原始高 */
    private int srcHeight;
    /** 输出宽 */
    private int desWidth;
    /** 输出高 */
    private int desHeight;

    public int getSrcWidth() {
        return srcWidth;
    }

    public void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }

    public int getSrcHeight() {
        return srcHeight;
    }

    public void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    public int getDesWidth() {
        return desWidth;
    }

    public void setDesWidth(int desWidth) {
        this.desWidth = desWidth;
    }

    public int getDesHeight() {
        return desHeight;
    }

    public void setDesHeight(int desHeight) {
        this.desHeight = desHeight;
    }
}
