/*
 * Turns a Base64 string into UTF-8 plain text by AES decryption, using the key and transformation
 * held in the two public constants. Each call builds its own Cipher, so calls share no cipher
 * state.
 */
package com.zennevio.qyt.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具：用户信息接口返回的是Base64编码的AES密文
 */
public class SecurityUtil {

    /** AES秘钥（与服务端约定，16字节） */
    public static final String AES_KEY = "AES_KEY_PLACEHLD";
    /** AES加密模式（与服务端约定） */
    public static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * AES解密
     * @param data Base64编码的密文
     * @return 明文
     */
    public static String decryptAES(String data) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        // The key is the UTF-8 bytes of AES_KEY, and AES needs 16, 24 or 32 of them, or init
        // throws InvalidKeyException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // Invalid Base64 throws IllegalArgumentException, and a wrong key or damaged data usually
        // fails with BadPaddingException; both reach the caller.
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
