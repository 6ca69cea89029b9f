package com.pritavel.dev.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * DES 加密/解密（密文为十六进制文本）
 */
public class DESUtil {

	private static final String ALGORITHM = "DES";

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	// ecode 的固定密钥（8 字节）
	private static final String KEY = "eC0de#Pk";

	private static final DESUtil instance = new DESUtil();

	private final SecretKey secretKey;

	private DESUtil() {
		try {
			// DESKeySpec uses the first 8 bytes of the key and throws if it has fewer.
			DESKeySpec keySpec = new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
			secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static DESUtil getInstance() {
		return instance;
	}

	/**
	 * 加密
	 * 
	 * @param text
	 *            明文
	 * @return 十六进制密文
	 */
	public String encrypt(String text) throws Exception {
		if (text == null) {
			return null;
		}
		// A Cipher is not thread-safe, so each call creates one while the shared key is reused.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// Upper-case hex output. Its length is twice the padded size, e.g. 5 bytes of text pad to
		// 8 and give 16 characters.
		return Hex.encodeHexString(bytes).toUpperCase();
	}

	/**
	 * 解密，密文不合法时抛出异常
	 * 
	 * @param text
	 *            十六进制密文
	 * @return 明文
	 */
	public String decrypt(String text) throws Exception {
		if (text == null) {
			return null;
		}
		// Surrounding whitespace is trimmed. An odd-length hex string or bad padding throws.
		byte[] bytes = Hex.decodeHex(text.trim().toCharArray());
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
	}
}
