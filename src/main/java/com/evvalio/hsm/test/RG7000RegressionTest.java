package com.evvalio.hsm.test;

import com.evvalio.common.utilities.ByteArrayUtilities;

/**
 * Helpers for the RG7000 regression key lines.
 */
public class RG7000RegressionTest {

	/** Converts a token of hex characters, such as "0123", to bytes, such as {0x01, 0x23}. */
	public static byte[] convertASCIIBytesToBinary(String token) {
		return ByteArrayUtilities.byteify_nospaces(token);
	}
}
