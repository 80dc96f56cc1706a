/*
 * Signs a parameter map: it builds the map's query string with buildQuery, appends the secret key
 * as a final secret_key pair, and hashes the result with MD5 into uppercase hex.
 */
package com.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import com.sytavo.quartz.BitfinexClient;

public final class Md5Util {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String sign(Map<String, String> params, String secret_key) {

		// 待签名数据
		String data = "";

		String sign = "";

		try {
			data = BitfinexClient.buildQuery(params);
			data = data + "&secret_key=" + secret_key;

			sign = md5(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	private static String md5(String data) {

		String data_md5 = "";
		try {
			// Null or blank input skips hashing and yields an empty string.
			if (data == null || data.trim().length() == 0) {
				return data_md5;
			}
			byte[] data_bytes = data.getBytes();
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data_bytes);
			byte[] digest_bytes = messageDigest.digest();
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < digest_bytes.length; i++) {
				// Masking before shifting stops sign extension: byte 0xAB (-85) gives index 10
				// ('A'), then 11 ('B'), so the 16 digest bytes yield 32 characters.
				stringBuilder.append(HEX_DIGITS[(digest_bytes[i] & 0xf0) >> 4]);
				stringBuilder.append(HEX_DIGITS[digest_bytes[i] & 0xf]);
			}
			data_md5 = stringBuilder.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return data_md5;
	}

}
