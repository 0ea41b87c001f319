/*
 * Sends debug text to the java.util.logging logger "com.tf" at FINE, with the category in brackets
 * before each message, such as "[COMMON] text".
 */
package com.tf.common.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs debug messages to java.util.logging at level FINE, which is quiet by default.
 */
public class DebugLog {

    private static final Logger LOGGER = Logger.getLogger("com.tf");

    /**
     * Logs a debug message.
     */
    public static void log(LogCategory category, String message) {
        log(category, message, null);
    }

    /**
     * Logs a debug message with the throwable that caused it.
     */
    public static void log(LogCategory category, String message, Throwable t) {
        // The prefix and the message are joined before the logger checks its level, so the string
        // is built even when FINE is off.
        LOGGER.log(Level.FINE, "[" + category + "] " + message, t);
    }
}
