/*
 * Holds the encrypted PIN from a random-PIN reply: setData keeps the reply data whole as the PIN,
 * which getPin and toString expose.
 */
package com.evvalio.hsm;

public class HsmGenerateRandomPINResponse extends HsmResponseMessage {

	private byte[] encryptedPin;
	
	public HsmGenerateRandomPINResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected byte[] getResponse() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setData(byte[] data) throws HsmException {
		// The data block is stored as given, with no parsing or length check, so getPin returns
		// this same array.
		encryptedPin = data;
	}

	/**
	 * Returns the encrypted PIN.
	 * 
	 * @return the encrypted PIN
	 */
	public byte[] getPin() {
		return encryptedPin;
	}
	
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmGenerateRandomPINResponse\n");
		strBuff.append("Encrypted PIN: ").append(HsmMessage.genByteString(encryptedPin)).append("\n");
		
		return strBuff.toString();		
	}
}
