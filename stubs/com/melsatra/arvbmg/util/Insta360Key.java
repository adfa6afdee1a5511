/* Stand-in for the render SDK's request-key generator: the X-KEY plaintext that the client RSA-encrypts
 * for the server. It carries the client random (the request's AES key) and the user token, so that the
 * web-server stand-in, holding the private key, recovers the AES key as the protocol goes. */
package com.melsatra.arvbmg.util;

public class Insta360Key {
    public static String nativeGenerateKey(String clientRandom, String token) {
        return clientRandom + ":" + token;
    }
}
