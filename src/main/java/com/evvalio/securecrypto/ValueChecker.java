/*
 * Validates caller input before it is used: each check returns quietly or throws
 * SecureCryptoException with a message that names the value. The length checks call checkNull
 * first, so a null value is reported as required instead of failing with a NullPointerException.
 */
package com.evvalio.securecrypto;

/**
 * Checks on input values; each throws SecureCryptoException naming the value that failed.
 */
public final class ValueChecker {

	private ValueChecker() {
	}

	public static void checkNull(String name, Object value) throws SecureCryptoException {
		if (value == null) {
			throw new SecureCryptoException(name + " is required");
		}
	}

	public static void checkLength(String name, byte[] value, int min, int max) throws SecureCryptoException {
		checkNull(name, value);
		// Both bounds are inclusive: with min 8 and max 16, lengths 8 to 16 pass and 17 fails.
		if (value.length < min || value.length > max) {
			throw new SecureCryptoException(name + " must be " + min + " to " + max + " bytes long, not " + value.length);
		}
	}

	public static void checkLength(String name, byte[] value, int len) throws SecureCryptoException {
		checkLength(name, value, len, len);
	}

	public static void checkNumeric(String name, byte[] value, int minLen, int maxLen) throws SecureCryptoException {
		checkLength(name, value, minLen, maxLen);
		// Only ASCII '0' to '9' pass; an empty array passes when minLen is 0.
		for (byte b : value) {
			if (b < '0' || b > '9') {
				throw new SecureCryptoException(name + " must be numeric");
			}
		}
	}

	public static void checkBCD(String name, byte[] value, int len) throws SecureCryptoException {
		checkLength(name, value, len);
		for (byte b : value) {
			// Both nibbles must be 0 to 9: 0x9A fails on its low nibble, and 0xA0 fails on its
			// high one.
			if ((b & 0xF0) > 0x90 || (b & 0x0F) > 0x09) {
				throw new SecureCryptoException(name + " must be BCD");
			}
		}
	}
}
