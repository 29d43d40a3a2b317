package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Instructs the HSM to generate a Random Number
 */
public class HsmGenerateRandomNumberCommand extends HsmCommandMessage {

	/**
	 * The requested length of the random number.
	 */
	private int randomNumberLength;
	
	/**
	 * The number of bytes required to represent the random number length.
	 */
	private final static int RANDOM_NUMBER_LENGTH_SIZE = 3;

	/**
	 * Creates the message
	 * 
	 * @param randomNumberLength the size (in bytes) of the random number
	 * @throws HsmException if randomNumberLength is not 1 to 256
	 */
	public HsmGenerateRandomNumberCommand(String msgHdr, int randomNumberLength) throws HsmException {
		super(msgHdr, HsmMessageTypes.VOP_GENERATE_RANDOM_NUMBER_COMMAND_VALUE);
		
		// The length must be 1 to 256 bytes. The constructor enforces this, but setData does not.
		if(randomNumberLength < 1 || randomNumberLength > 256)
			throw new HsmException("Invalid random key length");
		
		this.randomNumberLength = randomNumberLength;
	}

	/**
	 * Used by the message factory to construct.
	 */
	public HsmGenerateRandomNumberCommand(byte[] msg) throws HsmException  {
		super(msg);		
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected byte[] getData() {
		byte[] data = new byte[RANDOM_NUMBER_LENGTH_SIZE];
		
		int pos = 0;
		// The length is always written into a 3-byte field.
		pos = writeIntegerToByteArray(randomNumberLength, RANDOM_NUMBER_LENGTH_SIZE, pos, data);
		
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) {
		// Parses the whole body as decimal text. No range check is applied here, so values outside
		// 1 to 256 are accepted.
		this.randomNumberLength = Integer.parseInt(new String(data));
	}

	/**
	 * @return the size of the random number
	 */
	public int getRandomNumberLength() {
		return randomNumberLength;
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
