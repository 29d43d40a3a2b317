/*
 * Verify-MAC command whose payload is a 16-byte TAK, an 8-byte MAC and then the message data. It
 * can be built from fields or from raw bytes, and setData splits raw bytes back into the same
 * three parts.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmVerifyMAC extends HsmCommandMessage {
	
	private final static int TAK_SIZE = 16;
	private final static int MAC_SIZE = 8;
	
    private byte[] tak;
    private byte[] mac;
    private byte[] data;

	public HsmVerifyMAC(String msgHdr, byte[] tak, byte[] mac, byte[] data) {
		super(msgHdr, HsmMessageTypes.VERIFY_MAC_COMMAND_VALUE); // "MC"
		this.tak = tak;
		this.mac = mac;
		this.data = data;
	}
	
	public HsmVerifyMAC(byte[] msg) throws HsmException {
		super(msg);
	}

	/**
	 * Lengths are checked here rather than in the constructor, so a wrong TAK or MAC fails only
	 * when the message is built.
	 */
	protected byte[] getData() throws HsmException {
		byte[] retData = new byte[TAK_SIZE+MAC_SIZE+this.data.length];
		int pos = 0;
		if(tak.length == TAK_SIZE) {
			System.arraycopy(tak, 0, retData, pos, TAK_SIZE);
			pos += TAK_SIZE;
			if(mac.length == MAC_SIZE) {
				System.arraycopy(mac, 0, retData, pos, MAC_SIZE);
				pos += MAC_SIZE;
	        	System.arraycopy(data, 0, retData, pos, data.length);
			}
			else throw new HsmException("Invalid MAC");
		}
		else throw new HsmException("Invalid TAK");
		
		return retData;
	}

    protected void setData(byte[] srcData) throws HsmException {
    	int pos = 0;
    	this.tak = new byte[TAK_SIZE];
    	System.arraycopy(srcData, pos, tak, 0, TAK_SIZE);
    	pos += TAK_SIZE;
    	this.mac = new byte[MAC_SIZE];
    	System.arraycopy(srcData, pos, mac, 0, MAC_SIZE);
    	pos += MAC_SIZE;
    	// Everything after byte 24 is message data, so a 40-byte input yields 16 data bytes.
    	this.data = new byte[srcData.length-pos];
    	System.arraycopy(srcData, pos, data, 0, srcData.length-pos);
    }
    
    public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
    }	
}
