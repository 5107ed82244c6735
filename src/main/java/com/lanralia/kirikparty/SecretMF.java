/*
 * encrypt returns raw cipher bytes while decrypt takes hex text, so a round trip passes through
 * bytesToHex in between. Both build a fresh AES/CBC cipher with the same fixed key and IV.
 */
package com.lanralia.kirikparty;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES cipher of the vstatus protocol: the server sends a user's code encrypted with this key,
 * in hex, and the app decrypts it.
 */
public class SecretMF {
    private static final byte[] KEY = "kirikpartyvstkey".getBytes();
    private static final byte[] IV = "kirikpartyvstiv0".getBytes();

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public byte[] encrypt(String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
    }

    public byte[] decrypt(String hex) throws Exception {
        // Two hex digits per byte: "0fff" gives {15, -1}; an odd trailing digit is dropped, and a
        // non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff turns byte -1 into 255, printed as "ff"; %02x pads 15 to "0f".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
