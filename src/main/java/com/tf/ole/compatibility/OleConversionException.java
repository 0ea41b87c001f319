/*
 * A checked exception for failed conversions; HexCodec and StorageCodec wrap lower-level failures
 * in it, using the cause's toString as the message.
 */
package com.tf.ole.compatibility;

/**
 * Thrown when an ole object or object pool can't be converted.
 */
public class OleConversionException extends Exception {

    /**
     * Creates an exception without a message.
     */
    public OleConversionException() {
    }

    /**
     * Creates an exception with the given message.
     */
    public OleConversionException(String message) {
        super(message);
    }
}
