/* Stand-in for the render engine's extra-info block of a work. Its bytes hold the named metadata
 * values as entries of [u16 key length][key UTF-8][i32 value length][value] (big-endian); an empty
 * or unreadable block has none. */
package com.melsatra.graphicpath.render.source;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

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
        try {
            while (b.remaining() >= 2) {
                byte[] key = new byte[b.getShort() & 0xffff];
                b.get(key);
                byte[] value = new byte[b.getInt()];
                b.get(value);
                metadata.put(new String(key, StandardCharsets.UTF_8), value);
            }
        } catch (BufferUnderflowException | IllegalArgumentException | NegativeArraySizeException e) {
            metadata.clear();
        }
        return true;
    }

    public boolean save() {
        return buffer != null;
    }
}
