/*
 * Base for commands that carry a key-encrypting key and a user key. The constructor validates
 * every argument before storing it, and getData later writes the fields into one byte array in a
 * fixed order. Subclasses only supply the command code. Replies are not parsed here, and every
 * status code is described by the shared error table.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

abstract public class HsmVOPImpExCommand extends HsmCommandMessage {
	
	/**
	 * These are the user key type values, and the constructor accepts exactly this range, 0 to 2.
	 */
	public static final byte USER_KEY_LMK_38_39	= 0x00;
	public static final byte USER_KEY_LMK_30_31 = 0X01;
	public static final byte USER_KEY_LMK_26_27 = 0x02;

	public static final int ECB_MODE 	 	= 0;
	public static final int CBC_MODE	    = 1;

	private int enciphermentMode;
	private byte[] kek;
	private byte[] iv;
	private byte[] userKey;
	private byte userKeyType;
	private int keyVariant;
	
	private final static int DECRYPT_MODE_SIZE = 1;
	private final static int KEK_LENGTH_SIZE = 1;
	private final static int IV_SIZE = 8;
	private final static int USER_KEY_TYPE_SIZE = 1;
	private final static int USER_KEY_LENGTH_SIZE = 1;
	private final static int VARIANT_SIZE = 1;
	
	private static final int SINGLE_LENGTH_KEY = 0x00;
	private static final int DOUBLE_LENGTH_KEY = 0x01;
	
	/**
	 * An IV is optional in either mode, but when one is given it requires CBC mode and exactly 8
	 * bytes; keyVariant must lie in 1 to 9.
	 */
	public HsmVOPImpExCommand(String msgHdr, int command, int enciphermentMode, byte[] kek, byte[] iv, byte[] userKey, byte userKeyType, int keyVariant) throws HsmException {
		super(msgHdr, command);
		if(kek == null || !(kek.length == 16 || kek.length == 32)) throw new HsmException("Invalid KEK");
		if(userKey == null || !(userKey.length == 16 || userKey.length == 32)) throw new HsmException("Invalid user key");
		if(iv != null) {
			if(enciphermentMode != CBC_MODE) throw new HsmException("IV cannot be used in ECB mode");
			if(iv.length != IV_SIZE) throw new HsmException("Invalid IV");
		}
		if(userKeyType <0 || userKeyType > 2) throw new HsmException("Invalid user key type");
		if(keyVariant < 1 || keyVariant > 9) throw new HsmException("Invalid key variant");

		this.enciphermentMode = enciphermentMode;
		this.kek = kek;
		this.iv = iv;
		this.userKey = userKey;
		this.userKeyType = userKeyType;
		this.keyVariant = keyVariant;
		
	}	

	protected byte[] getData() {
    	// Size example: a 16-byte KEK, no IV and a 32-byte user key give 1+1+16+0+1+1+1+32 = 53
    	// bytes, and an IV adds 8 more.
    	byte[] data = new byte[
    	                               DECRYPT_MODE_SIZE+KEK_LENGTH_SIZE+kek.length+(iv!=null?iv.length:0)+
    	                               USER_KEY_TYPE_SIZE+USER_KEY_LENGTH_SIZE+VARIANT_SIZE+userKey.length];
    	
    	int pos = 0;
    	pos = writeIntegerToByteArray(enciphermentMode, DECRYPT_MODE_SIZE, pos, data);
    	// The length flag is 0x00 for a 16-byte key and 0x01 otherwise, and the constructor allows
    	// only 16 or 32 bytes.
    	pos = writeIntegerToByteArray((kek.length == 16?SINGLE_LENGTH_KEY:DOUBLE_LENGTH_KEY), KEK_LENGTH_SIZE, pos, data);
    	System.arraycopy(kek, 0, data, pos, kek.length);
    	pos+=kek.length;
    	// An absent IV takes no bytes, so the user key type follows the KEK directly.
    	if(iv != null) {
    		System.arraycopy(iv, 0, data, pos, iv.length);
    		pos+=iv.length;
    	}
    	pos = writeIntegerToByteArray(userKeyType, USER_KEY_TYPE_SIZE, pos, data);
    	pos = writeIntegerToByteArray((userKey.length == 16?SINGLE_LENGTH_KEY:DOUBLE_LENGTH_KEY), USER_KEY_LENGTH_SIZE, pos, data);
    	pos = writeIntegerToByteArray(keyVariant, VARIANT_SIZE, pos, data);
    	System.arraycopy(userKey, 0, data, pos, userKey.length);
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
