package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * This class is used to instruct the HSM to generate a ZPK key.
 */
public class HsmGenerateZPKCommand extends HsmCommandMessage {

	/**
	 * The ZMK encrypted under LMK
	 */
	private byte[] zmk;
	
	/**
	 * The Atalla variant of the ZMK to decrypt. Can be null, in which case no variant is sent.
	 */
	private int[] atallaVarient;
	
	/**
	 * Flags indicating if the additional key options have been specified.
	 */
	private boolean keyOptionsSet;
	
	/**
	 * The ZMK key scheme to encrypt the response under.
	 */
	private byte zmkKeyScheme;
	
	/**
	 * The LMK key scheme to encrypt the response under.
	 */
	private byte lmkKeyScheme;
	
	/**
	 * The key check value type to use.
	 */
	private byte checkValue;
		
	/**
	 * Creates the message.
	 * 
	 * @param msgHdr the message header
	 * @param zmk the ZMK encrypted under LMK
	 * @throws HsmException if the ZMK is not the correct length; 16, 32, 33 or 49 are valid values
	 */
	public HsmGenerateZPKCommand(String msgHdr, byte[] zmk) throws HsmException {
		this(msgHdr, zmk, null);
	}
	
	/**
	 * Creates the message.
	 * 
	 * @param msgHdr the message header
	 * @param zmk the ZMK encrypted under LMK
	 * @param atallaVarient the Atalla variant of the ZMK to decrypt. Can be null, in which case no variant is sent.
	 * @throws HsmException if the ZMK is not the correct length; 16, 32, 33 or 49 are valid values
	 */
	public HsmGenerateZPKCommand(String msgHdr, byte[] zmk, int[] atallaVarient) throws HsmException {
		super(msgHdr, HsmMessageTypes.GENERATE_ZPK_COMMAND_VALUE);
		
		// Only ZMK lengths of 16, 32, 33 or 49 bytes are accepted. A null ZMK is rejected too, and
		// the error message then shows an empty string.
		if(zmk == null || (zmk.length != 16 && zmk.length != 32 &&
				zmk.length != 33 && zmk.length != 49))
		{
			String zmkStr = (zmk == null ? "" : ByteArrayUtilities.stringify_nospaces(zmk));
		
			throw new HsmException("Invalid ZMK: "+zmkStr);
		}
			
		this.zmk = zmk;

		if(atallaVarient != null) {
			if(atallaVarient.length < 1 && atallaVarient.length > 2) {
				StringBuffer atallaVariantStr = new StringBuffer();
			
				for(int variant : atallaVarient) {
					atallaVariantStr.append(' ').append(variant);
				}			
				
				throw new HsmException("Invalid atalla variant:"+atallaVariantStr.toString());
			}
			
			this.atallaVarient = atallaVarient;			
		}
	}
	
	/**
	 * Sets the key options fields. These can be set to alternative values to override the defaults.
	 * 
	 * @param zmkKeyScheme the ZMK key scheme to encrypt the response under.
	 * @param lmkKeyScheme the LMK key scheme to encrypt the response under.
	 * @param checkValue the key check value type to use.
	 */
	public void setKeyOptions(byte zmkKeyScheme, byte lmkKeyScheme, byte checkValue) {
		this.zmkKeyScheme = zmkKeyScheme;
		this.lmkKeyScheme = lmkKeyScheme;
		this.checkValue = checkValue;
		// Marks the options as set so that getData appends them. Nothing clears this flag.
		this.keyOptionsSet = true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected byte[] getData() {
		// The body is the ZMK, then one byte per Atalla variant value, then a 4-byte options block
		// only if setKeyOptions was called.
		byte[] data = new byte[zmk.length + (atallaVarient != null ? atallaVarient.length : 0) + (keyOptionsSet ? 4 : 0)];

		int pos = 0;
		System.arraycopy(zmk, 0, data, pos, zmk.length);
		pos += zmk.length;
				
		if(atallaVarient != null) {
			for(int f = 0; f < atallaVarient.length; f++) {
				// Each variant value takes one byte, and pos advances by one per value.
				writeIntegerToByteArray(atallaVarient[f], 1, pos++, data);
			}
		}

		// Once setKeyOptions has been called, the block is always sent, even if all three values
		// are zero.
		if(keyOptionsSet) {
			data[pos++] = 0x3b; //;
			data[pos++] = zmkKeyScheme;
			data[pos++] = lmkKeyScheme;
			data[pos++] = checkValue;
		}
		
		return data;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) {
				
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
	
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
