package com.evvalio.securecrypto;

/**
 * A public key.
 */
public interface AuthenticKey {

	/** The RSA modulus length in bits. */
	int getKeySize();

	/** The DER encoding of the public key. */
	byte[] extractPublicKey();
}
