package com.evvalio.securecrypto;

import java.io.Serializable;

import com.evvalio.hsm.HsmUtilities;

/**
 * A DES key in Thales key text: 16 hex digits (single length), or a scheme letter followed by
 * 16 (Z), 32 (U, X) or 48 (T, Y) hex digits. Parsing starts at the beginning of the text and
 * stops after the key, so further characters may follow it.
 */
public class ThalesKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String keyType;
	private final int keySize;

	public ThalesKey(String key) throws SecureCryptoException {
		this(key == null ? null : key.getBytes(), 0);
	}

	public ThalesKey(byte[] data) throws SecureCryptoException {
		this(data, 0);
	}

	public ThalesKey(byte[] data, int offset) throws SecureCryptoException {
		if (data == null || offset >= data.length) {
			throw new SecureCryptoException("No key data");
		}
		char scheme = (char) data[offset];
		int start = offset;
		int hexDigits;
		switch (scheme) {
		case 'Z':
			hexDigits = 16;
			break;
		case 'U':
		case 'X':
			hexDigits = 32;
			break;
		case 'T':
		case 'Y':
			hexDigits = 48;
			break;
		default:
			scheme = 'Z';
			hexDigits = 16;
			offset--;
		}
		int end = offset + 1 + hexDigits;
		if (end > data.length) {
			throw new SecureCryptoException("Key is too short for scheme " + scheme);
		}
		for (int i = offset + 1; i < end; i++) {
			if (Character.digit(data[i], 16) < 0) {
				throw new SecureCryptoException("Key is not valid hex");
			}
		}
		this.key = new String(data, start, end - start);
		this.keyType = String.valueOf(scheme);
		this.keySize = hexDigits * 4;
	}

	/**
	 * The key text sent to the HSM for a protected key: its value in hex, after the scheme prefix
	 * that the SM extension's fourth byte holds (single-length keys have none).
	 */
	public ThalesKey(byte[] keyValue, byte[] smExtension) throws SecureCryptoException {
		this(keyText(keyValue, smExtension));
	}

	private static String keyText(byte[] keyValue, byte[] smExtension) {
		String hex = HsmUtilities.stringify_nospaces(keyValue);
		if (keyValue.length <= 8 || smExtension == null || smExtension.length < 4) {
			return hex;
		}
		return (char) smExtension[3] + hex;
	}

	/** The key exactly as the HSM expects it, including its scheme prefix. */
	public String getKey() {
		return key;
	}

	/** The key length in bits: 64, 128 or 192. */
	public int getKeySize() {
		return keySize;
	}

	/** The number of characters the parse consumed. */
	public int getCharsRead() {
		return key.length();
	}

	/** The key scheme identifier: Z, U, T, X or Y. */
	public String getKeyType() {
		return keyType;
	}

	/** The scheme of the key when exported: Z, X or Y by length. */
	public String getExportToKeyType() {
		switch (keySize) {
		case 128:
			return "X";
		case 192:
			return "Y";
		default:
			return "Z";
		}
	}

	@Override
	public String toString() {
		return key;
	}
}
