/*
 * Converts a byte array to uppercase hex text, two characters per byte, by using each byte's high
 * and low four bits as indexes into a sixteen-entry digit table.
 */
package com.zennevio.jsfountain.utils;

/**
 * 字节工具。
 */
public class ByteUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转为大写十六进制文本，无分隔符，如{0x04, (byte) 0xA1} → "04A1"。
     * null返回null，空数组返回""。
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes the byte unsigned, so (byte) 0xA1 gives 161 instead of -95
            // and both nibble indexes stay within 0..15.
            int value = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[value >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
        }
        return new String(chars);
    }
}
