/*
 * Wraps ObjectPoolConverter's hex helpers and turns decoding failures into the checked
 * OleConversionException.
 */
package com.tf.ole.compatibility;

import java.io.IOException;

/**
 * Encodes bytes as hex digits and back, through ObjectPoolConverter.
 */
public class HexCodec {

    /**
     * Returns the hex digits of the given bytes.
     */
    public static String encode(byte[] bytes) {
        return ObjectPoolConverter.toHexString(bytes);
    }

    /**
     * Returns the bytes of the given hex digits.
     * 
     * @throws OleConversionException
     *             if the text is not hex
     */
    public static byte[] decode(String hex) throws OleConversionException {
        try {
            return ObjectPoolConverter.fromHexString(hex);
        } catch (IOException | RuntimeException e) {
            // The message is e.toString(), so it carries the failing exception's class name as
            // well as its text.
            throw new OleConversionException(e.toString());
        }
    }
}
