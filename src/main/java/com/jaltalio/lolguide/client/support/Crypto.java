/*
 * Encrypts a string's UTF-8 bytes with AES in CBC mode with PKCS5 padding, using the static key
 * and iv fields, and returns the result as lowercase hex through toHex. Because key and iv do not
 * change between calls, the same input always gives the same hex string, so callers can compare
 * results with a stored value.
 */
package com.jaltalio.lolguide.client.support;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    public static String key = "AES_KEY_16_BYTES";
    /**
     * Sixteen bytes, the AES block size, which is the IV length CBC requires.
     */
    static byte[]        iv  = new byte[16];

    public static String toHex(byte[] buf) {
        // Null and empty arrays both return null; encrypt never hands over an empty array, because
        // padding adds at least one block.
        if (buf == null) {
            return null;
        }
        if (buf.length == 0) {
            return null;
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, and the leading "0" plus
            // keeping the last two characters pads to two digits; for example, 10 gives "0a" and
            // -1 gives "ff".
            String temp = "0" + Integer.toHexString(buf[i] & 0xFF);
            result.append(temp.substring(temp.length() - 2));
        }
        return result.toString();

    }

    public static String encrypt(String str) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // AES needs the key string's bytes to number 16, 24 or 32.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        AlgorithmParameters param = AlgorithmParameters.getInstance("AES");
        param.init(new IvParameterSpec(iv));

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, param);
        // Padding rounds up to whole 16-byte blocks, so a 17-character input gives 32 bytes, which
        // is 64 hex characters.
        byte[] results = cipher.doFinal(str.getBytes("UTF-8"));
        return toHex(results);
    }
}
