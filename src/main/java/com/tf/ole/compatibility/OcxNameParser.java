/*
 * Decodes every byte of the stream as UTF-16LE and keeps the text before the first NUL char, or
 * the whole text when there is none; "CommandButton1" followed by two NULs gives "CommandButton1".
 * Reading goes through CompObjParser.readAll, which leaves the stream rewound.
 */
package com.tf.ole.compatibility;

import com.tf.ole.compound.IStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Parses a \3OCXNAME stream: an ActiveX control's name in UTF-16LE, up to the first NUL.
 */
public class OcxNameParser {

    private final String name;

    /**
     * Parses the given stream and leaves it rewound.
     */
    public OcxNameParser(IStream stream) throws IOException {
        String text = new String(CompObjParser.readAll(stream), StandardCharsets.UTF_16LE);
        int end = text.indexOf('\0');
        name = end < 0 ? text : text.substring(0, end);
    }

    /**
     * Returns the control's name.
     */
    public String getName() {
        return name;
    }
}
