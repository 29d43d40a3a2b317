package com.evvalio.securecrypto;

/**
 * A secret or private key protected under the module's LMK.
 */
public interface ProtectedKey extends Key {

	/** The usages allowed for the key; may be null or empty. */
	KeyUsage[] getKeyUsage();
}
