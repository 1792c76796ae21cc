/*
 * Decodes Base64 text into a UTF-8 string, returning an empty string on any failure such as
 * malformed input.
 */
package com.calbenia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class PayloadDecoder {

    public static String decode(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return "";
        }
    }
}
