/*
 * Turns a string into Base64 text of its Blowfish cipher bytes and back. Both public methods pass
 * UTF-8 bytes through run, which builds a Blowfish cipher with PKCS5 padding on the fixed key for
 * each call and gives every failure as IOException.
 */
package com.qualara.util.crypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored password with Blowfish, as Base64 text.
 */
public class SwordFish {

	private static final byte[] KEY = "qualara-cop-client-key".getBytes(StandardCharsets.UTF_8);

	/**
	 * Encrypts the text; null gives null.
	 */
	public static String encrypt(String text) throws IOException {
		if (text == null) {
			return null;
		}
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Decrypts text given by encrypt; null gives null.
	 */
	public static String decrypt(String text) throws IOException {
		if (text == null) {
			return null;
		}
		try {
			// Text that is not valid Base64 makes the decoder throw IllegalArgumentException,
			// which is caught below; bad padding after decrypting comes out of run as an
			// IOException instead.
			return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

	private static byte[] run(int mode, byte[] input) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "Blowfish"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
