package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Command that translates a PIN verification key cryptogram (under 
 * ZMK encryption) to LMK pair 16 - 17.
 */
public class HsmPVKFromZMKToLMKCommand extends HsmCommandMessage {
	private byte[] zmk;
	private byte[] pvk;
	private static final int ZMK_SIZE = 32;
	private static final int PVK_SIZE = 16;
	
	/**
	 * Creates a new HsmPVKFromZMKToLMKCommand
	 * 
	 * @param msgHdr The message header.
	 * @param zmk The ZMK (supplied under LMK pair 04 - 05).
	 * @param pvk The PIN verification key (under ZMK).
	 * @throws HsmException Input arguments are invalid
	 */
	public HsmPVKFromZMKToLMKCommand(String msgHdr, byte[] zmk, byte[] pvk) throws HsmException {
		super(msgHdr, HsmMessageTypes.TRANSLATE_PVK_FROM_ZMK2LMK_COMMAND_VALUE);
		
		if (zmk == null || zmk.length != ZMK_SIZE) {
		    throw new HsmException("ZMK is either null or not of correct length");
		}

		if (pvk == null || pvk.length != PVK_SIZE) {
		    throw new HsmException("PVK is either null or not of correct length");
		}
		
		// The arrays are kept by reference, not copied.
		this.zmk = zmk;
		this.pvk = pvk;
	}
	
	/**
	 * Gets the data to be sent to the Hsm.
	 * @return The data to be sent to the Hsm.
	 */
	protected byte[] getData() {
	    // Layout is the ZMK followed by the PVK, 48 bytes in all.
	    byte[] data = new byte[zmk.length + pvk.length];

	    int pos = 0;
	    System.arraycopy(zmk, 0, data, pos, zmk.length);
	    pos += zmk.length;
	    System.arraycopy(pvk, 0, data, pos, pvk.length);

		return data;
	}
	
	/**
	 * Sets the data.
	 * @param data The data to set.
	 */
	protected void setData(byte[] data) {
		// No data as this message forms the command 
	}

	/**
	 * Every status code is looked up in the standard error table.
	 */
	public String getStatusCodeDescription(int statusCode) {
        switch (statusCode) {
        	default:
        		return RG7000StandardErrorMessages.getDescription(statusCode);
        }
	}
}
