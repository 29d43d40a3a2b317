/*
 * The two block cipher modes: ECB, or CBC with chaining.
 */
package com.evvalio.securecrypto;

public enum CipherMode {
	ECB,
	CBC
}
