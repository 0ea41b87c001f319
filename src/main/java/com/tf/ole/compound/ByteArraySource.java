/*
 * Holds a stream's bytes and copies from a position the caller gives, so IStream keeps the
 * position and this class keeps nothing but the array.
 */
package com.tf.ole.compound;

/**
 * The bytes behind a stream.
 */
public class ByteArraySource {

    private final byte[] data;

    /**
     * Creates a source over the given bytes.
     */
    public ByteArraySource(byte[] data) {
        this.data = data;
    }

    /**
     * Copies bytes from the given position into the buffer.
     * 
     * @return the count copied, 0 at the end
     */
    public int read(int position, byte[] buffer) {
        // With 10 bytes, position 8 and a 4-byte buffer the count is 2; at position 10 it is 0.
        int count = Math.max(0, Math.min(buffer.length, data.length - position));
        System.arraycopy(data, position, buffer, 0, count);
        return count;
    }
}
