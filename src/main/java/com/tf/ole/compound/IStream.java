/*
 * Reads a stream's bytes from a ByteArraySource and keeps its own read position; the name, size
 * and class id come from its DirectoryEntry. Each read goes on from where the last one stopped,
 * and close only resets the position, so the stream can be read again any number of times.
 */
package com.tf.ole.compound;

import java.io.IOException;

/**
 * A stream of a compound document, read from its position on.
 */
public class IStream {

    private final DirectoryEntry entry;

    private final ByteArraySource source;

    private int position;

    /**
     * Creates a stream of the given entry over the given bytes.
     */
    public IStream(DirectoryEntry entry, ByteArraySource source) {
        this.entry = entry;
        this.source = source;
    }

    /**
     * Returns the stream's name.
     */
    public String getName() {
        return entry.getName();
    }

    /**
     * Returns the stream's size in bytes.
     */
    public int getSize() {
        return entry.getSize();
    }

    /**
     * Returns the class id of the entry, or null.
     */
    public ClassId getClsid() {
        return entry.getClsid();
    }

    /**
     * Reads on from the stream's position into the buffer.
     * 
     * @return the count read, 0 at the end
     */
    public int read(byte[] buffer) throws IOException {
        int count = source.read(position, buffer);
        // The count is capped at the bytes left, so the position never passes the end of the
        // source.
        position += count;
        return count;
    }

    /**
     * Closes the stream and rewinds it, so that it can be read again.
     */
    public void close() throws IOException {
        position = 0;
    }
}
