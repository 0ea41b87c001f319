/*
 * Turns byte arrays into zlib-wrapped deflate data and back, all in memory; StorageCodec uses it
 * to pack pool data.
 */
package com.tf.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Compresses and decompresses bytes in the zlib format.
 */
public class CompressionUtil {

    /**
     * Compresses the given bytes with zlib.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(out);
        zip.write(data);
        // Closing finishes the deflater and writes the remaining data and the checksum into out,
        // so toByteArray has to come after it.
        zip.close();
        return out.toByteArray();
    }

    /**
     * Decompresses zlib data.
     * 
     * @throws IOException
     *             if the data is not zlib data
     */
    public static byte[] decompress(byte[] data) throws IOException {
        // A bad header or truncated input ends in an IOException from the inflater.
        return new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
    }
}
