/*
 * Reply that adds no fields to its base; toString reports a validated signature.
 */
package com.evvalio.hsm;

public class HsmValidateSignatureResponse extends HsmEmptyResponse {

	public HsmValidateSignatureResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	public String toString() {
		return "HsmValidateSignatureResponse\n" + "Signature validated\n";
	}
}
