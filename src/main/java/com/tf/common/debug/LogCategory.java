package com.tf.common.debug;

/**
 * The categories that debug messages are logged under.
 */
public enum LogCategory {

    /**
     * Messages of the common library code.
     */
    COMMON
}
