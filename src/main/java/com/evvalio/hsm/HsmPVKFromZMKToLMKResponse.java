package com.evvalio.hsm;

/**
 * Response to HsmPVKFromZMKToLMKCommand.
 */
public class HsmPVKFromZMKToLMKResponse extends HsmResponseMessage {	
	private byte[] pvk;
	
	public HsmPVKFromZMKToLMKResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * Callback method to get the variable data (ciphertext).
	 * Concrete implemntations must implement this method.
	 * 
	 * @return The variable data.
	 */
	protected byte[] getResponse() {
		return pvk;
	}
	
	/**
	 * Sets the data.
	 * @param data The data to set.
	 */
	protected void setData(byte[] data) throws HsmException {
		// Only the first half of the payload is kept, e.g. 32 bytes of data gives a 16-byte PVK.
		pvk = new byte[data.length / 2];
		System.arraycopy(data, 0, pvk, 0, pvk.length);
	}
	
	/**
	 * Get the PIN verification key under the LMK pair 16 - 17.
	 * @return The PIN verification key under the LMK pair 16 - 17.
	 */
	public byte[] getPVK() {
	    return pvk;
	}

	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmPVKFromZMKToLMKResponse\n");
		strBuff.append("PVK: ").append(genByteString(pvk)).append("\n");
		
		return strBuff.toString();
	}
}
