/* Stand-in for the vendor base library's native byte buffer (held in Java here). */
package com.melsatra.insbase.nativeref;

public class NativeBuffer {
    private final byte[] data;

    public NativeBuffer(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public long size() {
        return data.length;
    }

    /** Copies len bytes from offset into dst at dstOffset and returns dst. */
    public byte[] get(int offset, int len, byte[] dst, int dstOffset) {
        System.arraycopy(data, offset, dst, dstOffset, len);
        return dst;
    }
}
