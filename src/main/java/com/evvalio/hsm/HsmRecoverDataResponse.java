package com.evvalio.hsm;

/**
 * Response from HsmRecoverDataCommand.
 */
public class HsmRecoverDataResponse extends HsmResponseMessage {
	private static final int RECOVERED_DATA_LENGTH_SIZE = 4;
	private byte[] recoveredData;
	
	/**
	 * Creates a new HsmRecoverDataResponse.
	 * 
	 * @param msg The message received from the Hsm.
	 * @throws HsmException
	 */
	public HsmRecoverDataResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	/**
	 * Callback method to get the variable data (ciphertext).
	 * Concrete implemntations must implement this method.
	 * 
	 * @return The variable data.
	 */
	protected byte[] getResponse() {
		// Nothing is re-encoded, so getData yields only the error code.
		return null;
	}
	
	/**
	 * Sets the data.
	 * @param data The data to set.
	 */
	protected void setData(byte[] data) throws HsmException {
		// The length field plus at least one byte is required, so an empty recovered payload is
		// rejected.
		if (data == null || data.length <= RECOVERED_DATA_LENGTH_SIZE) {
			throw new HsmException("Recovery data length");
		}
		
		byte[] recoveredDataLength = new byte[RECOVERED_DATA_LENGTH_SIZE]; 
		System.arraycopy(data, 0, recoveredDataLength, 0, RECOVERED_DATA_LENGTH_SIZE);
		
		// Four ASCII decimal digits, e.g. "0003ABC" gives 3. Non-digits throw
		// NumberFormatException.
		int recoveredDataSize = Integer.parseInt(new String(recoveredDataLength));
		
		// The declared length must equal exactly the bytes that follow. Both extra and missing
		// bytes are rejected.
		if (recoveredDataSize != (data.length - RECOVERED_DATA_LENGTH_SIZE)) {
			throw new HsmException("Recovered data does not match length expected");
		}
		else {
			recoveredData = new byte[recoveredDataSize];
			System.arraycopy(data, RECOVERED_DATA_LENGTH_SIZE, recoveredData, 0, recoveredDataSize);
		}
	}

	/**
	 * Gets the recovered data.
	 * @return The recovered data.
	 */
	public byte[] getRecoveredData() {
		return recoveredData;
	}
}
