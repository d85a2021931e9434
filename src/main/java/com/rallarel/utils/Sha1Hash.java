/*
 * Returns the lowercase hex SHA-1 of a string's ISO-8859-1 bytes, which is 40 characters for the
 * 20-byte digest; on any exception the input is returned unchanged.
 */
package com.rallarel.utils;

import java.security.MessageDigest;

public final class Sha1Hash {

    public static String sha1(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] data = s.getBytes("iso-8859-1");
            digest.update(data, 0, data.length);
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // The inner loop runs twice per byte, high nibble first and then low. For example,
                // byte 0xA3 gives 10 → 'a' and then 3 → '3', appending "a3".
                int halfbyte = (b >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    sb.append(halfbyte >= 0 && halfbyte <= 9 ? (char) ('0' + halfbyte)
                            : (char) ('a' + (halfbyte - 10)));
                    halfbyte = b & 0x0F;
                } while (two_halfs++ < 1);
            }
            s = sb.toString();
        } catch (Exception e) {
        }
        return s;
    }
}
