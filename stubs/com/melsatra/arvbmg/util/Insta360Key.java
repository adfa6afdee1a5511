/* Stand-in for the render SDK's request-key generator: a 32-hex-digit key derived (SHA-256) from the
 * client random and the user token. */
package com.melsatra.arvbmg.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Insta360Key {
    public static String nativeGenerateKey(String clientRandom, String token) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((clientRandom + ":" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) sb.append(String.format("%02x", d[i] & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
