/*
 * Returns the HSM reply data, unparsed, as the generated key.
 */
package com.evvalio.hsm;

public class HsmSCDGMAGGenDESKeyResponse extends HsmSCDGMAGSingleDataResponse {

	public HsmSCDGMAGGenDESKeyResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	public byte[] getKey() {
		return getResultantData();
	}

}
