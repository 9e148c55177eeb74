package com.jalrorel.game.tg;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hides stored licence values with AES. The key comes from the salt, the package name and the
 * device id, so a value saved on one device or for one package does not read back on another.
 */
public class AESObfuscator {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(salt);
			md.update(applicationId.getBytes("UTF-8"));
			md.update(deviceId.getBytes("UTF-8"));
			byte[] hash = md.digest();
			key = new SecretKeySpec(hash, 0, 16, "AES");
			iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Encrypts value together with the name it is stored under, so it cannot be moved to
	 * another name.
	 */
	public String obfuscate(String value, String name) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			byte[] out = cipher.doFinal((name + "\n" + value).getBytes("UTF-8"));
			return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reverses obfuscate; throws ValidationException when the text was not made by this key for
	 * this name.
	 */
	public String unobfuscate(String obfuscated, String name) throws ValidationException {
		String plain;
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			plain = new String(cipher.doFinal(android.util.Base64.decode(obfuscated, android.util.Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			throw new ValidationException(e.getMessage());
		}
		if (!plain.startsWith(name + "\n")) {
			throw new ValidationException("not stored under " + name);
		}
		return plain.substring(name.length() + 1);
	}
}
