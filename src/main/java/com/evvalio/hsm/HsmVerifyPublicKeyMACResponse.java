package com.evvalio.hsm;

public class HsmVerifyPublicKeyMACResponse extends HsmEmptyResponse {

	public HsmVerifyPublicKeyMACResponse(HsmCommandMessage message, int errorCode){
		// 17746 is 'E' (0x45) * 256 + 'R' (0x52).
		super(message, 17746, errorCode); // "ER"
	}

    public HsmVerifyPublicKeyMACResponse(byte[] msg) throws HsmException {
    	super(msg);
    }
    
	public String toString() {
		return "HsmVerifyPublicKeyMACResponse\n" +
			   "Public key MAC verified\n";
	}	
}
