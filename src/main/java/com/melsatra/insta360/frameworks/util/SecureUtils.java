/*
 * Byte-level crypto helpers built on JCA. They compute MD5 hex digests of bytes or text, generate
 * AES keys, and encrypt and decrypt whole arrays with AES/ECB/PKCS5Padding. They also encrypt and
 * decrypt with an X.509-encoded RSA public key, processing input in block-size chunks and
 * concatenating the outputs. No state is kept. MD5 failures are wrapped in RuntimeException, and
 * the other methods pass checked exceptions to the caller.
 */
package com.melsatra.insta360.frameworks.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {

    /**
     * MD5
     *
     * @param data byte array to make MD5
     * @return MD5 string of this byte array data
     */
    public static String md5(byte[] data) {
        // Lowercase digits, so the digest string is lowercase hex.
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(data);

            byte[] md = mdTemp.digest();
            char str[] = new char[32];
            int k = 0;
            // The 16 digest bytes become 32 characters, high nibble first. For byte 0xA7, the
            // sign-extended value shifted right by 4 and masked with 0xf gives 'a', then the low
            // nibble gives '7'.
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // Any failure, including an unavailable algorithm, surfaces as an unchecked exception.
            throw new RuntimeException("Get MD5 error!", e);
        }
    }

    /**
     * MD5
     *
     * @param text the string whose encoding is {@code charsetName} to make MD5, cannot be null
     * @param charsetName the name of text encoding, can be null or empty to default
     * @return MD5 string of this string
     */
    public static String md5(String text, String charsetName) {
        // Null text yields null rather than an exception.
        if (text == null) {
            return null;
        }

        if (StringUtils.isBlank(charsetName)) {
            // A blank charset name falls back to the platform default encoding.
            return md5(text.getBytes());
        } else {
            try {
                return md5(text.getBytes(charsetName));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Unsupported encoding: " + charsetName, e);
            }
        }
    }

    /**
     * keySize is in bits, so 128 returns a 16-byte array. An unsupported size throws from init.
     */
    public static byte[] generateAESKey(int keySize) throws Exception {
        // 生成AES密钥
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(keySize);
        SecretKey key = keyGenerator.generateKey();
        return key.getEncoded();
    }

    public static byte[] encryptAES(byte[] keyBytes, byte[] dataToEncrypt) throws Exception {
        // keyBytes must be a valid AES key length (16, 24 or 32 bytes), or cipher.init throws.
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        // 获得 AES 密码器(Cipher)，使用 ECB 模式和 PKCS5Padding 填充
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 用 AES 密钥初始化 AES 密码器
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // 用AES密码进行加密
        return cipher.doFinal(dataToEncrypt);
    }

    public static byte[] decryptAES(byte[] keyBytes, byte[] encryptedData) throws Exception {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        // 获得 AES 密码器(Cipher)，使用 ECB 模式和 PKCS5Padding 填充
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 用 AES 密钥初始化 AES 密码器
        cipher.init(Cipher.DECRYPT_MODE, key);
        // 用AES密码进行解密
        return cipher.doFinal(encryptedData);
    }

    /**
     * The text is encoded as UTF-8 before encryption.
     */
    public static byte[] encryptRSAPublic(byte[] keyBytes, String data) throws Exception {
        return encryptRSAPublic(keyBytes, data.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Each slice of up to blockSize bytes goes through its own doFinal, and the outputs are
     * appended in order. With a block size of 100 and 250 input bytes, the slices are 0–99,
     * 100–199 and 200–249. Empty input returns an empty array.
     */
    public static byte[] encryptRSAPublic(byte[] keyBytes, byte[] data) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = factory.generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        int blockSize = cipher.getBlockSize();
        byte[] bytes;
        ByteArrayOutputStream bois = new ByteArrayOutputStream();
        // 对数据分段加密
        for (int j = 0; j < data.length; j += blockSize) {
            // The >= test sends an exactly fitting last slice through this branch too, with the
            // same length.
            if (j + blockSize >= data.length) {
                bytes = cipher.doFinal(data, j, data.length - j);
            } else {
                bytes = cipher.doFinal(data, j, blockSize);
            }
            bois.write(bytes, 0, bytes.length);
        }

        return bois.toByteArray();
    }

    /**
     * Mirrors the encrypt method in DECRYPT_MODE with the public key. Input is sliced by this
     * cipher's block size, so the slices must line up with the encrypted blocks.
     */
    public static byte[] decryptRSAPublic(byte[] keyBytes, byte[] data) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = factory.generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        int blockSize = cipher.getBlockSize();
        byte[] bytes;
        ByteArrayOutputStream bois = new ByteArrayOutputStream();
        // 对数据分段解密
        for (int j = 0; j < data.length; j += blockSize) {
            if (j + blockSize >= data.length) {
                bytes = cipher.doFinal(data, j, data.length - j);
            } else {
                bytes = cipher.doFinal(data, j, blockSize);
            }
            bois.write(bytes, 0, bytes.length);
        }

        return bois.toByteArray();
    }
}
