package com.miui.zeus.utils;

import java.security.MessageDigest;

public final class DigestUtils {
    private DigestUtils() {
    }

    /**
     * The lowercase hex MD5 of the data, or "" when it cannot be computed.
     */
    public static String digest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Two lowercase hex digits for each byte, so an MD5 gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
