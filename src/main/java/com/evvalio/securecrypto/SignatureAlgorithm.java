/*
 * The signature algorithms on offer; EmvRSA is the only one.
 */
package com.evvalio.securecrypto;

public enum SignatureAlgorithm {
	EmvRSA
}
