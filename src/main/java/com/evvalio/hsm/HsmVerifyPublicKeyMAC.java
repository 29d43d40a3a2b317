/*
 * Command whose payload is the 4-byte MAC, then the public key, then authentication data if it was
 * set afterwards.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmVerifyPublicKeyMAC extends HsmCommandMessage {
	
	private final static int MAC_SIZE = 4;
	
    private byte[] mac;
    private byte[] publicKey;
    private byte[] authData;

	public HsmVerifyPublicKeyMAC(String msgHdr, byte[] mac, byte[] publicKey) {
		super(msgHdr, HsmMessageTypes.VERIFY_PKEY_MAC_COMMAND_VALUE); // "EQ"
		this.mac = mac;
		this.publicKey = publicKey;
	}
	
	public HsmVerifyPublicKeyMAC(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * Must be called before getData for the data to be included; null leaves it out.
	 */
	public void setAuthenticationData(byte[] authData) {
		this.authData = authData;
	}

	protected byte[] getData() throws HsmException {
		byte[] data = new byte[MAC_SIZE+this.publicKey.length+(this.authData!=null?this.authData.length:0)];
		int pos = 0;
		// Only the first 4 MAC bytes are copied, so the mac array must hold at least 4.
		System.arraycopy(mac, 0, data, pos, MAC_SIZE);
		pos += MAC_SIZE;
    	System.arraycopy(publicKey, 0, data, pos, publicKey.length);
    	// pos is advanced only here because nothing follows the public key when authData is null.
    	if(authData != null) {
    		pos += publicKey.length;
    		System.arraycopy(authData, 0, data, pos, authData.length);
    	}
		return data;
	}

    protected void setData(byte[] data) throws HsmException {
    	
    }
    
    public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
    }	
}
