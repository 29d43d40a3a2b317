package com.evvalio.hsm;

/**
 * Response from a HsmReadUserData command.
 */
public class HsmReadUserDataResponse extends HsmResponseMessage {
	/**
	 * The payload is taken whole as the block data, with no length prefix.
	 */
	private byte[] blockData;
	
	/**
	 * Creates a response indicating whether or not the operation succeeded, based on the error code.
	 * 
	 * @param message The message from which the header and trailer is assumed and copied to this response.
	 * @param errorCode Indicates whether the operation was succesful.
	 * @param blockData The block of data read.
	 */
	public HsmReadUserDataResponse(HsmCommandMessage message, int errorCode, byte[] blockData) {
		super(message.getMessageHeader(), HsmMessageTypes.READ_DATA_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		this.blockData = blockData;
	}

	public HsmReadUserDataResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	/**
	 * Get the bytes read from user data memory.
	 * @return The bytes read from user data memory.
	 */
	public byte[] getBlockData() {
		return blockData;
	}
	
	/**
	 * Callback method to get the variable data (ciphertext).
	 * Concrete implemntations must implement this method.
	 * 
	 * @return The variable data.
	 */
	protected byte[] getResponse() throws HsmException{
		return blockData;
	}
	
	/**
	 * Sets the data.
	 * @param data The data to set.
	 */
	protected void setData(byte[] data) throws HsmException {
		// Stores the received array by reference. getResponse returns the same array, so a parsed
		// response re-encodes byte for byte.
		blockData = data;
	}
	
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmReadUserDataResponse\n");
		
		strBuff.append("User data: ").append(genByteString(blockData)).append("\n");
		return strBuff.toString();
	}
}
