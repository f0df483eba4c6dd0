/*
 * Encrypts and decrypts the server protocol text; a fresh Cipher is built for every call from the
 * fixed key and IV, so calls never share cipher state. encrypt goes through the singleton, while
 * decrypt is static.
 */
package com.rentezo.linqibike.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with Base64 text: the encoding of the app's server protocol
 * (request "params" and response "data"). The server holds the same key and IV.
 */
public class AESOperator {

	public static final String KEY = "LinQiBike2016Key";
	public static final String IV = "0102030405060708";

	private static AESOperator instance;

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AESOperator getInstance() {
		if (instance == null) {
			instance = new AESOperator();
		}
		return instance;
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	public String encrypt(String plain) throws Exception {
		// UTF-8 text in, Base64 text out; a null plain throws NullPointerException at getBytes.
		byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	/** Returns null for null input or text that is not cipher text of this key. */
	public static String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Whitespace such as line breaks is stripped first because the basic Base64 decoder
			// rejects it.
			byte[] in = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
