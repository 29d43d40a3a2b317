package com.evvalio.securecrypto;

/**
 * An asymmetric key pair: the public half and the LMK-protected private half.
 */
public interface KeyPair {

	AuthenticKey getAuthenticKey();

	ProtectedKey getProtectedKey();
}
