package com.evvalio.hsm;

/**
 * Response message from Command Code "GM" - Generate a Hash on DATA Block
 *
 */
public class HsmHashDataBlockResponse extends HsmResponseMessage {
	
	/**
	 * This holds the raw hash bytes as received. The getters return this array itself, not a copy.
	 */
	private byte[] hashValue;

	/**
	 * Response Constructor
	 * 
	 * @param message Corresponding command message
	 * @param errorCode The response error code received from the HSM.
	 * @param hashValue The resulting Hash Value on the DATA Block.
	 */
	public HsmHashDataBlockResponse(HsmCommandMessage message, int errorCode, byte[] hashValue) {
		// The header and trailer are reused from the command, so the response matches the command
		// it answers.
		super(message.getMessageHeader(), HsmMessageTypes.HASH_DATA_BLOCK_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		this.hashValue = hashValue;
	}

	/**
	 * Response Constructor
	 * 
	 * @param msg The message reply with the message header stripped off.
	 * 
	 * @throws HsmException
	 */
	public HsmHashDataBlockResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * @return The resulting Hash Value on the DATA Block.
	 */
	public byte[] getHashValue() {
		return this.hashValue;
	}

    /**
     * @return The hash value as the response data.
     */
    @Override
    protected byte[] getResponse() throws HsmException {
		return this.hashValue;
    }

    /**
     * Set the response data for this message.
     */
    @Override
    protected void setData(byte[] data) throws HsmException {
		// The data is copied into a new array, so later changes to the caller's buffer do not
		// affect the stored hash. Empty data gives an empty hash.
		this.hashValue = new byte[data.length];
		System.arraycopy(data, 0, this.hashValue, 0, data.length);
	}

    /**
     * @return A string containing the message response.
     */
    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("HsmHashDataBlockResponse\n");
        strBuff.append("Hash value: ")
        		.append(HsmMessage.genByteString(this.hashValue))
				.append("\n");
        return strBuff.toString();
    }
}
