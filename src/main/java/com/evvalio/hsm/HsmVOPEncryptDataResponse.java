/*
 * Encrypt-data reply, parsed from raw bytes or built from a command with the encrypt response
 * type, an error code and the encrypted payload.
 */
package com.evvalio.hsm;

public class HsmVOPEncryptDataResponse extends HsmVOPEncDecResponse {
	public HsmVOPEncryptDataResponse(byte[] msg) throws HsmException {
		super(msg);
	}

    public HsmVOPEncryptDataResponse(HsmCommandMessage message, int errorCode, byte[] data) {
        super(message, HsmMessageTypes.VOP_ENCRYPT_DATA_RESPONSE, errorCode, data);
    }

	String getResponseID() {
		return "HsmVOPEncryptDataResponse";
	}

	public byte[] getEncryptedData() {
		return getResultantData();
	}
}
