/*
 * Reply to the public key MAC command that adds no fields, built from the command and an error
 * code or parsed from raw bytes; toString returns fixed text.
 */
package com.evvalio.hsm;

public class HsmVerifyPublicKeyMACResponse extends HsmEmptyResponse {

	public HsmVerifyPublicKeyMACResponse(HsmCommandMessage message, int errorCode){
		super(message, HsmMessageTypes.VERIFY_PKEY_MAC_RESPONSE_VALUE, errorCode); // "ER"
	}

    public HsmVerifyPublicKeyMACResponse(byte[] msg) throws HsmException {
    	super(msg);
    }
    
	public String toString() {
		return "HsmVerifyPublicKeyMACResponse\n" +
			   "Public key MAC verified\n";
	}	
}
