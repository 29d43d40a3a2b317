package com.evvalio.hsm;

public class HsmVerifyMACResponse extends HsmEmptyResponse {

	public HsmVerifyMACResponse(HsmCommandMessage message, int errorCode){
		// 19780 is 'M' (0x4D) * 256 + 'D' (0x44).
		super(message, 19780, errorCode); // "MD"
	}

    public HsmVerifyMACResponse(byte[] msg) throws HsmException {
    	super(msg);
    }
    
	public String toString() {
		return "HsmVerifyMACResponse\n" +
			   "MAC verified\n";
	}	
}
