package com.tf.ole.compatibility;

/**
 * Thrown when a storage of an ole object can't be built.
 */
public class OleStorageException extends Exception {
}
