/*
 * POI's ClassID built from its braced text; toString gives the same form back, and equals compares
 * the 16 bytes, which the tests rely on.
 */
package com.tf.ole.compound;

import org.apache.poi.hpsf.ClassID;

/**
 * A 16-byte class id as a compound document stores it, shown as
 * {00020810-0000-0000-C000-000000000046}.
 */
public class ClassId extends ClassID {

    /**
     * Creates a class id from its text form, {xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}.
     */
    public ClassId(String text) {
        super(text);
    }
}
