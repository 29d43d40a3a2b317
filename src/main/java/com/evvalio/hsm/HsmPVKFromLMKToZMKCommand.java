package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Command that translates a PIN verification key cryptogram (under 
 * LMK pair 16 - 17) to ZMK encryption.
 */
public class HsmPVKFromLMKToZMKCommand extends HsmCommandMessage {
	private final byte[] zmkUnderLmk;
	private final byte[] pvkUnderLmk;	
	private static final int ZMK_SIZE = 32;
	private static final int PVK_SIZE = 16;	
	
	/**
	 * Creates a new HsmPVKFromLMKToZMKCommand
	 * 
	 * @param msgHdr The message header.
	 * @param zmkUnderLmk The ZMK (under LMK).
	 * @param pvkUnderLmk The PIN verification key (under LMK pair 16 - 17).
	 * @throws HsmException Input arguments are invalid
	 */
	public HsmPVKFromLMKToZMKCommand(String msgHdr, byte[] zmkUnderLmk, byte[] pvkUnderLmk) throws HsmException {
		// The caller's arrays are stored by reference, so later changes to them alter the command.
		super(msgHdr, HsmMessageTypes.TRANSLATE_PVK_FROM_LMK2ZMK_COMMAND_VALUE);
		
		if (zmkUnderLmk == null || zmkUnderLmk.length != ZMK_SIZE) {
		    throw new HsmException("ZMK is either null or not of correct length");
		}

		if (pvkUnderLmk == null || pvkUnderLmk.length != PVK_SIZE) {
		    throw new HsmException("PVK is either null or not of correct length");
		}

		this.zmkUnderLmk = zmkUnderLmk;
		this.pvkUnderLmk = pvkUnderLmk;
	}
	
	/**
	 * Gets the data to be sent to the Hsm.
	 * @return The data to be sent to the Hsm.
	 */
	protected byte[] getData() {
	    // Layout is the 32-byte ZMK followed by the 16-byte PVK, 48 bytes in all.
	    byte[] data = new byte[zmkUnderLmk.length + pvkUnderLmk.length];

        int pos = 0;
        System.arraycopy(zmkUnderLmk, 0, data, pos, zmkUnderLmk.length);
        pos += zmkUnderLmk.length;
        System.arraycopy(pvkUnderLmk, 0, data, pos, pvkUnderLmk.length);
        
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
	 * Every status code is described from the standard error table.
	 */
	public String getStatusCodeDescription(int statusCode) {
        switch (statusCode) {
        	default:
        		return RG7000StandardErrorMessages.getDescription(statusCode);
        }
	}
}
