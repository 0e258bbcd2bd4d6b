/*
 * An instance holds only the key; each call builds its own Cipher, so calls share no cipher state.
 */
package com.telnenix.android.school.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding with a string key (its UTF-8 bytes padded with zeros or cut to 8 bytes);
 * the cipher text is lowercase hex.
 */
public class DESPlus72 {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final SecretKeySpec mKey;

	public DESPlus72(String key) {
		// Arrays.copyOf pads or cuts to DES's 8-byte key: the key "abc" gives its 3 bytes followed
		// by 5 zero bytes.
		mKey = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES");
	}

	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, mKey);
		StringBuilder sb = new StringBuilder();
		// Padding rounds the output up to whole 8-byte blocks: 5 bytes of text give 8 bytes (16
		// hex digits), and 8 bytes give 16 bytes (32 digits).
		for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public String decrypt(String hex) throws Exception {
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, mKey);
		return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
	}
}
