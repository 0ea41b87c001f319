/*
 * Moves ole data between IStorage trees, compound-document bytes and hex text. serialize writes a
 * storage through CompoundWriter, pack puts the original length before the zlib data, and encode
 * turns the packed bytes into hex. unpack reverses both steps, and decodeStorage and decode read
 * its result either as a compound document or as one char per byte.
 */
package com.tf.ole.compatibility;

import com.tf.common.util.CompressionUtil;
import com.tf.ole.compound.CompoundWriter;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.OleStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Packs storages and bytes into hex strings for transport, and back.
 */
public class StorageCodec {

    /**
     * Returns the bytes of a compound document holding the storage's entries.
     */
    public static byte[] serialize(IStorage storage) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompoundWriter writer = new CompoundWriter(out);
        ObjectPoolConverter.writeStorageEntries(writer, storage);
        // Only finish writes anything into out, so out is still empty before this call.
        writer.finish();
        return out.toByteArray();
    }

    /**
     * Packs bytes: the 4-byte little-endian uncompressed length, then the zlib data.
     */
    public static byte[] pack(byte[] bytes) throws IOException {
        byte[] compressed = CompressionUtil.compress(bytes);
        // For 256 input bytes the first four bytes are 00 01 00 00, followed by the zlib data.
        return ByteBuffer.allocate(4 + compressed.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(bytes.length).put(compressed).array();
    }

    /**
     * Decodes a string of ObjectPoolConverter.storageToEncodedString into a storage.
     */
    public static IStorage decodeStorage(String encoded) throws OleConversionException {
        try {
            return OleStorage.openStorage(unpack(encoded));
        } catch (IOException | RuntimeException e) {
            throw new OleConversionException(e.toString());
        }
    }

    /**
     * Returns the hex digits of the packed bytes.
     */
    public static String encode(byte[] bytes) throws IOException {
        return ObjectPoolConverter.toHexString(pack(bytes));
    }

    /**
     * Returns the bytes of an encoded string, one char a byte.
     */
    public static String decode(String encoded) throws IOException {
        // ISO-8859-1 maps every byte from 0 to 255 to the char of the same value, so getBytes with
        // the same charset gives the bytes back.
        return new String(unpack(encoded), StandardCharsets.ISO_8859_1);
    }

    private static byte[] unpack(String encoded) throws IOException {
        byte[] packed = ObjectPoolConverter.fromHexString(encoded);
        // The four length bytes are skipped unread. Input that decodes to fewer than four bytes
        // makes copyOfRange throw a RuntimeException, which decodeStorage wraps and decode passes
        // on.
        return CompressionUtil.decompress(Arrays.copyOfRange(packed, 4, packed.length));
    }
}
