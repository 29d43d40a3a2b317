/*
 * Checked exception for a MULTOS CA public key part too long to build.
 */
package com.evvalio.hsm;

public class HsmMultosCAPublicKeyException extends Exception {
	public HsmMultosCAPublicKeyException() {
	}
	
	public HsmMultosCAPublicKeyException(String message) {
		super(message);
	}
}
