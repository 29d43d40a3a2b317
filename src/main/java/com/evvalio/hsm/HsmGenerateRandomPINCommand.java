package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * This class is used to instruct the HSM to generate a random PIN.
 */
public class HsmGenerateRandomPINCommand extends HsmCommandMessage {

	/**
	 * The account number used to generate the PIN.
	 */
	private String accountNumber;
	
	/**
	 * The (optional) length of the generated PIN. If 0, the field should be ignored.
	 */
	private int pinLength;
	
	/**
	 * The length of an account number.
	 */
	private final static int ACCOUNT_NUNBER_LENGTH = 12;

	/**
	 * Creates the message
	 * 
	 * @param msgHdr the message header
	 * @param accountNo the account number used to generate the PIN.
	 * @throws HsmException if the account number is not 12 bytes long.
	 */
	public HsmGenerateRandomPINCommand(String msgHdr, String accountNo) throws HsmException {
		// Passes pinLength 0, so the optional PIN length field is not sent.
		this(msgHdr, accountNo, 0);
	}
	
	/**
	 * Creates the message
	 * 
	 * @param msgHdr the message header
	 * @param accountNo the account number used to generate the PIN.
	 * @param pinLength the length of the PIN
	 * @throws HsmException if the account number is not 12 bytes long.
	 */
	public HsmGenerateRandomPINCommand(String msgHdr, String accountNo, int pinLength) throws HsmException {
		super(msgHdr, HsmMessageTypes.GENERATE_RANDOM_PIN_COMMAND_VALUE);
		
		// The account number must be exactly 12 characters, and a null account number throws
		// NullPointerException.
		if(accountNo.length() != ACCOUNT_NUNBER_LENGTH)
			throw new HsmException("Account number is not 12 bytes long");
		
		this.accountNumber = accountNo;
		this.pinLength = pinLength;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected byte[] getData() {
		// A pinLength of 0 leaves out the 2-byte PIN length field, giving a 12-byte body. Any
		// other value adds the field, giving 14 bytes.
		byte[] data = new byte[ACCOUNT_NUNBER_LENGTH+(pinLength != 0 ? 2 : 0)];
				
		System.arraycopy(accountNumber.getBytes(), 0, data, 0, ACCOUNT_NUNBER_LENGTH);
		int pos = ACCOUNT_NUNBER_LENGTH;
		
		if(pinLength != 0)
			writeIntegerToByteArray(pinLength, 2, pos, data);
		
		return data;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) {
		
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
