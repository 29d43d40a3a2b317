package com.evvalio.hsm;

import java.math.BigInteger;

/**
 * The response to the HsmGenerateRandomNumberCommand.
 */
public class HsmGenerateRandomNumberResponse extends HsmResponseMessage {

	/**
	 * The generated random number.
	 */
	private byte[] randomNumber;
	
	/**
	 * Used by the message factory to construct.
	 */
	public HsmGenerateRandomNumberResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * Constructs this HsmGenerateRandomNumberResponse.
	 */
	public HsmGenerateRandomNumberResponse(HsmCommandMessage message, int errorCode, byte[] data) {
		super(message.getMessageHeader(), HsmMessageTypes.VOP_GENERATE_RANDOM_NUMBER_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		randomNumber = data;
	}

	/**
	 * {@inheritDoc}
	 */
	protected byte[] getResponse() {
		return randomNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) {
		randomNumber = data;
	}

	/**
	 * Returns the random number as a BigInteger.
	 * 
	 * @return the random number
	 */
	public BigInteger getRandomNumber() {
		// BigInteger reads the bytes as big-endian two's complement, so a leading byte of 0x80 or
		// above gives a negative number. Use getRandomNumberBytes for the raw value.
		return new BigInteger(randomNumber);
	}
	
	/**
	 * Returns the random number as a byte array.
	 * 
	 * @return the random number
	 */
	public byte[] getRandomNumberBytes() {
		return randomNumber;
	}
}
