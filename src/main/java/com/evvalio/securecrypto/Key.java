package com.evvalio.securecrypto;

/**
 * A key as held by a secure module: its protected value and the module's metadata for it.
 */
public interface Key {

	/** The protected (LMK-encrypted) key value as binary bytes. */
	byte[] getKeyValue() throws SecureCryptoException;

	/** Security-module metadata for the key (for PS9000 DES keys: RKU (3) + scheme prefix). */
	byte[] getSMExtension();
}
