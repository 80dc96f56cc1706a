package com.common.util;

import java.util.HexFormat;

/**
 * Hex text to bytes, e.g. "0aff" gives {0x0a, 0xff}.
 */
public final class HexCoder {

	public static byte[] toBytes(char[] hex) {
		return HexFormat.of().parseHex(new String(hex));
	}
}
