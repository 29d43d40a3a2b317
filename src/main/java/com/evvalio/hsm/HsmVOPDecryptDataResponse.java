/*
 * Decrypt-data reply; getDecryptedData returns the payload kept by the shared response base.
 */
package com.evvalio.hsm;

public class HsmVOPDecryptDataResponse extends HsmVOPEncDecResponse {
	public HsmVOPDecryptDataResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	String getResponseID() {
		return "HsmVOPDecryptDataResponse";
	}

	public byte[] getDecryptedData() {
		return getResultantData();
	}
}
