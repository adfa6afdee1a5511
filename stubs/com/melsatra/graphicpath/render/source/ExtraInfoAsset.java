/* Stand-in for the render engine's extra-info block of a work. Its bytes hold the named metadata
 * values as entries of [u16 key length][key UTF-8][i32 value length][value] (big-endian); an empty
 * or unreadable block has none. */
package com.melsatra.graphicpath.render.source;

import com.melsatra.insbase.nativeref.NativeBuffer;

import java.nio.ByteBuffer;

public class ExtraInfoAsset extends Asset {
    private final ByteBuffer buffer;

    public ExtraInfoAsset(ByteBuffer buffer) {
        super(null);
        this.buffer = buffer;
    }

    public boolean parse() {
        return parse(0);
    }

    @Override
    public boolean parse(int options) {
        if (buffer == null) return false;
        metadata.clear();
        ByteBuffer b = buffer.duplicate();
        if (b.position() > 0) b.flip();
        readEntries(b, metadata);
        return true;
    }

    public boolean save() {
        return buffer != null;
    }

    /** The block is itself the extra-info frame (index 1). */
    @Override
    public NativeBuffer copyExtraFrame(int index) {
        if (index != 1 || buffer == null) return null;
        ByteBuffer b = buffer.duplicate();
        if (b.position() > 0) b.flip();
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        return new NativeBuffer(bytes);
    }
}
