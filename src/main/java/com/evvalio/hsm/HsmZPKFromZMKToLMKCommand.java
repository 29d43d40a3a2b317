/*
 * Builds a command payload from a 32-byte ZMK block followed by a 16-byte ZPK block. The
 * constructor rejects null or wrongly sized blocks, so getData can join them into a 48-byte array
 * without further checks. Replies are not parsed by this class.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmZPKFromZMKToLMKCommand extends HsmCommandMessage {

    /**
     * These are final and validated once, so every getData call produces the same 48-byte layout.
     */
    private final byte[] zmkUnderLmk;
    private final byte[] zpkUnderZmk;
    
    private static final int ZMK_SIZE = 32;
    private static final int ZPK_SIZE = 16;
    
    /**
     * Both keys are length-checked here (ZMK 32 bytes, ZPK 16), so getData copies without checks.
     */
    public HsmZPKFromZMKToLMKCommand(String msgHdr, byte[] zmkUnderLmk, byte[] zpkUnderZmk) throws HsmException {
    	super(msgHdr, HsmMessageTypes.TRANSLATE_ZPK_FROM_ZMK2LMK_COMMAND_VALUE); // "FA"

    	if(zmkUnderLmk==null || zmkUnderLmk.length != ZMK_SIZE) throw new HsmException("ZMK is either null or not of correct length");
    	if(zpkUnderZmk==null || zpkUnderZmk.length != ZPK_SIZE) throw new HsmException("ZPK is either null or not of correct length");
    	
    	this.zmkUnderLmk = zmkUnderLmk;
    	this.zpkUnderZmk = zpkUnderZmk;
    }	
	
    /**
     * The ZMK occupies bytes 0 to 31 and the ZPK bytes 32 to 47.
     */
    protected byte[] getData() {
    	byte[] data = new byte[ZMK_SIZE+ZPK_SIZE];
    	int pos = 0;
    	System.arraycopy(zmkUnderLmk, 0, data, pos, zmkUnderLmk.length);
    	pos += zmkUnderLmk.length;
    	System.arraycopy(zpkUnderZmk, 0, data, pos, zpkUnderZmk.length);
    	return data;
    }
    
    protected void setData(byte[] data) {
    }    
    
    public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
    }	
}
