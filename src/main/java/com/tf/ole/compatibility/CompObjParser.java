/*
 * Reads the whole \1CompObj stream into a little-endian buffer, takes the class id as four ints,
 * steps over the user type and clipboard format fields, and keeps the ProgID. All parsing happens
 * in the constructor. readAll rewinds the stream through close so that it can be read again, and
 * OcxNameParser reuses readAll.
 */
package com.tf.ole.compatibility;

import com.tf.ole.compound.IStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Parses a \1CompObj stream: the object's class id and ProgID.
 */
public class CompObjParser {

    /**
     * Filled in stream order; getIds hands out this array itself, not a copy.
     */
    private final int[] ids = new int[4];

    private final String progId;

    /**
     * Parses the given stream and leaves it rewound.
     */
    public CompObjParser(IStream stream) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(readAll(stream)).order(ByteOrder.LITTLE_ENDIAN);
        // the class id takes the last 16 bytes of the 28-byte header
        buffer.position(12);
        for (int i = 0; i < ids.length; i++) {
            ids[i] = buffer.getInt();
        }
        readString(buffer); // AnsiUserType
        int clipboardFormat = buffer.getInt();
        // The values -1 and -2 are followed by one 4-byte value, which is skipped; any other value
        // is taken as a byte count to jump over, so 0 skips nothing, as in the test's stream.
        if (clipboardFormat == -1 || clipboardFormat == -2) {
            buffer.getInt();
        } else {
            buffer.position(buffer.position() + clipboardFormat);
        }
        progId = readString(buffer);
    }

    /**
     * Returns the ProgID, empty when the stream holds none.
     */
    public String getProgId() {
        return progId;
    }

    /**
     * Returns the class id as four little-endian ints.
     */
    public int[] getIds() {
        return ids;
    }

    /**
     * Reads all bytes of a stream and rewinds it.
     */
    static byte[] readAll(IStream stream) throws IOException {
        byte[] bytes = new byte[stream.getSize()];
        stream.read(bytes);
        stream.close();
        return bytes;
    }

    // a length that counts the closing NUL, then the chars
    private static String readString(ByteBuffer buffer) {
        byte[] chars = new byte[buffer.getInt()];
        buffer.get(chars);
        // Drops the closing NUL: a length of 4 with "Btn" and a NUL gives "Btn", and a length of 0
        // gives the empty string.
        return new String(chars, 0, Math.max(0, chars.length - 1), StandardCharsets.ISO_8859_1);
    }
}
