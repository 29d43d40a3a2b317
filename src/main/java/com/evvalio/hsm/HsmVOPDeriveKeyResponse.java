/*
 * Derive-key reply; getDerivedKey returns the payload kept by the shared response base.
 */
package com.evvalio.hsm;

public class HsmVOPDeriveKeyResponse extends HsmVOPEncDecResponse {
	public HsmVOPDeriveKeyResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	String getResponseID() {
		return "HsmVOPDeriveKeyResponse";
	}

	public byte[] getDerivedKey() {
		return getResultantData();
	}
}
