/*
 * Hashes a string with MD5 and renders the 16-byte digest as text, turning a missing algorithm
 * into an unchecked IllegalStateException.
 */
package com.dralalia.xldutils.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /** The MD5 of the UTF-8 bytes of value, as 32 lower-case hex digits. */
    public static String getMd5Value(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff
                // and each byte always gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
