package com.evvalio.securecrypto;

/**
 * One allowed usage of a key.
 */
public interface KeyUsage {

	/** The algorithm of this usage; may be null. */
	Algorithm getAlgorithm();
}
