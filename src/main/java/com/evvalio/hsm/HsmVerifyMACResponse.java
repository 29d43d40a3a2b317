/*
 * Reply to a verify-MAC command that adds no fields, built either from the command with an error
 * code or parsed from raw bytes.
 */
package com.evvalio.hsm;

public class HsmVerifyMACResponse extends HsmEmptyResponse {

	public HsmVerifyMACResponse(HsmCommandMessage message, int errorCode){
		super(message, HsmMessageTypes.VERIFY_MAC_RESPONSE_VALUE, errorCode); // "MD"
	}

    public HsmVerifyMACResponse(byte[] msg) throws HsmException {
    	super(msg);
    }
    
	public String toString() {
		return "HsmVerifyMACResponse\n" +
			   "MAC verified\n";
	}	
}
