package com.common.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the credentials kept encrypted in buy.xml.
 */
public final class DESCoder {

	private static final String ALGORITHM = "DES";

	/**
	 * The DES key made of the first 8 bytes of the given text.
	 */
	public static Key toKey(byte[] key) throws Exception {
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(key));
	}

	public static byte[] decrypt(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
