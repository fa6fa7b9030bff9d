/*
 * DES in CBC mode with PKCS5 padding, where the key string's UTF-8 bytes serve as both the DES key
 * and the IV, so the key must encode to exactly 8 bytes. encrypt returns raw bytes while decrypt
 * expects hex, so ciphertext goes through toHexString before decrypt, and convertHexString
 * reverses that inside it. getUserKey derives an 8-character key from a user id.
 */
package com.mivivel.imui.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * des 加解密
 */
public class DesInfoUtil {
        // des 解密

        public static String decrypt(String message, String key) throws Exception {
                byte[] bytesrc = convertHexString(message);
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
                IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
                cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
                byte[] retByte = cipher.doFinal(bytesrc);
                return new String(retByte);
        }

        public static byte[] encrypt(String message, String key) throws Exception {
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
                IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
                return cipher.doFinal(message.getBytes("UTF-8"));
        }

        public static byte[] convertHexString(String ss) {
                // Two hex digits make one byte and an odd trailing character is ignored, e.g.
                // "0aff" gives {10, -1}; non-hex digits throw NumberFormatException.
                byte digest[] = new byte[ss.length() / 2];
                for (int i = 0; i < digest.length; i++) {
                        String byteString = ss.substring(2 * i, 2 * i + 2);
                        int byteValue = Integer.parseInt(byteString, 16);
                        digest[i] = (byte) byteValue;
                }

                return digest;
        }

        public static String toHexString(byte b[]) {
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < b.length; i++) {
                        // Masking with 0xff maps a negative byte into 0-255, e.g. -1 becomes "ff";
                        // single digits get a leading zero so each byte takes two characters.
                        String plainText = Integer.toHexString(0xff & b[i]);
                        if (plainText.length() < 2)
                                plainText = "0" + plainText;
                        hexString.append(plainText);
                }

                return hexString.toString();
        }

        public static String getKey() {
                return "XXXXXXXX";
        }

        public static String getUserKey(String uid) {
                if (uid != null) {
                        // Short ids are parsed as numbers and zero-padded to 8 digits, e.g. "123"
                        // becomes "00000123"; non-numeric or empty ids throw
                        // NumberFormatException.
                        if (uid.length() <= 8) { // 这里注意id是String类型
                                return String.format("%08d", Long.parseLong(uid));
                        } else {
                                // Longer ids keep only their first 8 characters, e.g. "1234567890"
                                // becomes "12345678".
                                return uid.substring(0, 8);
                        }
                }
                // A null id gives an empty string.
                return "";
        }
}
