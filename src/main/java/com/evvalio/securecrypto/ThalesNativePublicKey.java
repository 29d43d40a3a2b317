package com.evvalio.securecrypto;

import java.util.Arrays;

/**
 * A public key in the HSM's native form: its 4-byte MAC followed by the DER public key.
 */
public class ThalesNativePublicKey {

	private static final int MAC_LENGTH = 4;

	private final byte[] mac;
	private final byte[] derPublicKeyBytes;

	public ThalesNativePublicKey(byte[] blob) throws SecureCryptoException {
		if (blob == null || blob.length <= MAC_LENGTH) {
			throw new SecureCryptoException("Native public key is too short");
		}
		mac = Arrays.copyOf(blob, MAC_LENGTH);
		derPublicKeyBytes = new DerEncodedPublicKey(blob, MAC_LENGTH).getPublicKey();
	}

	public byte[] getMac() {
		return mac;
	}

	public byte[] getDerPublicKeyBytes() {
		return derPublicKeyBytes;
	}
}
