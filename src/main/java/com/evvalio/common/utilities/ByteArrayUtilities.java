package com.evvalio.common.utilities;

import com.evvalio.hsm.HsmUtilities;

/**
 * Conversions between byte arrays and hex text.
 */
public final class ByteArrayUtilities {

	private ByteArrayUtilities() {
	}

	/** Two upper-case hex digits per byte, with no separator. */
	public static String stringify_nospaces(byte[] bytes) {
		return HsmUtilities.stringify_nospaces(bytes);
	}

	/** Two lower-case hex digits per byte, with a space between bytes, for logs and messages. */
	public static String stringify(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		return HsmUtilities.toHexString(bytes, true).trim();
	}

	/** Hex text to bytes; spaces between digits are ignored. Throws NumberFormatException on non-hex text. */
	public static byte[] byteify(String hex) {
		return byteify_nospaces(hex.replace(" ", ""));
	}

	/** Contiguous hex text to bytes. Throws NumberFormatException on non-hex text. */
	public static byte[] byteify_nospaces(String hex) {
		if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
			throw new NumberFormatException("Not hex: " + hex);
		}
		return HsmUtilities.convertHexKeyToBinaryKey(hex.getBytes());
	}
}
