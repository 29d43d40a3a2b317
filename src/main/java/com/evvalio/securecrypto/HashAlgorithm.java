package com.evvalio.securecrypto;

public enum HashAlgorithm {
	SHA1,
	/** MAC algorithm: CBC, padding method 0, single-length key, 8-byte MAC. */
	CBC_P0K1M8,
	/** MAC algorithm: CBC, padding method 0, double-length key, 8-byte MAC. */
	CBC_P0K2M8
}
