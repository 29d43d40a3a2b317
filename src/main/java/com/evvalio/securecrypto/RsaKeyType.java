package com.evvalio.securecrypto;

/**
 * The output format of an RSA private key.
 */
public enum RsaKeyType {
	CRT,
	MODULUS_EXPONENT
}
