package com.evvalio.hsm;

/**
 * The response to a {@link HsmGenerateTAKMessage} instruction.
 */
public class HsmGenerateTAKResponse extends HsmResponseMessage {

	/**
	 * The TMK encrypted TAK.
	 */
	private byte[] takUnderTMK;
	
	/**
	 * The LMK encrypted TAK
	 */
	private byte[] takUnderLMK;
	
	
	
	public HsmGenerateTAKResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) {
		// The body is split into two equal halves: the TAK under TMK, then the TAK under LMK. With
		// an odd length, the last byte falls in neither half.
		int keySize = data.length/2;
		takUnderTMK = new byte[keySize];
		takUnderLMK = new byte[keySize];
		System.arraycopy(data, 0, takUnderTMK, 0, keySize);
		System.arraycopy(data, keySize, takUnderLMK, 0, keySize);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected byte[] getResponse() {
		return null;
	}
	
	/**
	 * Returns the TAK encrypted under TMK
	 * 
	 * @return the TMK encrypted TAK
	 */
	public byte[] getTMK_TAK() {
		return takUnderTMK;
	}
	
	/**
	 * Returns the TAK encrypted under LMK
	 * 
	 * @return the LMK encrypted TAK
	 */	
	public byte[] getLMK_TAK() {
		return takUnderLMK;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuilder strBuffer = new StringBuilder();
		strBuffer.append("HsmGenerateTAKResponse\n");
		strBuffer.append("TAK under TMK: ");
		// The keys are shown as text in the platform charset, and setData must have run first.
		strBuffer.append(new String(takUnderTMK));
		strBuffer.append('\n');
		strBuffer.append("TAK under LMK: ");
		strBuffer.append(new String(takUnderLMK));
		strBuffer.append('\n');
		return strBuffer.toString();
	}
}
