package com.evvalio.hsm;

/**
 * Response to HsmPVKFromLMKToZMKCommand.
 */
public class HsmPVKFromLMKToZMKResponse extends HsmResponseMessage {	
	private byte[] pvkUnderZmk;
	
	public HsmPVKFromLMKToZMKResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * Callback method to get the variable data (ciphertext).
	 * Concrete implemntations must implement this method.
	 * 
	 * @return The variable data.
	 */
	protected byte[] getResponse() {
		return pvkUnderZmk;
	}
	
	/**
	 * Sets the data.
	 * @param data The data to set.
	 */
	protected void setData(byte[] data) throws HsmException {
		// Only the first half of the payload is kept, e.g. 32 bytes of data gives a 16-byte PVK.
		pvkUnderZmk = new byte[data.length / 2];
		System.arraycopy(data, 0, pvkUnderZmk, 0, pvkUnderZmk.length);
	}
	
	/**
	 * Get the PIN verification key under the ZMK.
	 * @return The PIN verification key under the ZMK.
	 */
	public byte[] getPVK() {
	    return pvkUnderZmk;
	}

	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmPVKFromLMKToZMKResponse\n");
		strBuff.append("PVK (under ZMK): ").append(genByteString(pvkUnderZmk)).append("\n");
		
		return strBuff.toString();
	}
}
