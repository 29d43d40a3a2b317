package com.evvalio.securecrypto;

/**
 * Key algorithms: double- and triple-length EDE 3DES.
 */
public enum Algorithm {
	DES2EDE,
	DES3EDE
}
