package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Generate PVV command
 */
public class HsmGeneratePVVCommand extends HsmCommandMessage
{
	/** The PIN block size. */
	private static final int PIN_BLOCK_SIZE = 5;
	
	/** The account number length. */
	private static final int ACCOUNT_NUMBER_LENGTH = 12;
	
	/**
	 * The PVK index is written in one byte, which is why it is limited to 0 to 6.
	 */
	private static final int PVKI_LENGTH = 1;
	
	/** The pvk. */
	private final byte[] pvk;
	
	/** The pin block. */
	private final byte[] pinBlock;
	
	/** The account number. */
	private final String accountNumber;
	
	private final int pvki;

	
	/**
	 * <p>Construct an <code>HsmGeneratePVVCommand</code> object.</p>
	 *
	 * @param msgHdr The message header.
	 *
	 * @param pvk The PVK.
	 *
	 * @param pinBlock The PIN block.
	 *
	 * @param accountNumber The account number.
	 *
	 * @param pvki The PVK index.
	 *
	 * @throws HsmException Thrown if a parameter is invalid.
	 */
	public HsmGeneratePVVCommand( final String msgHdr,
							final byte[] pvk, 
							final byte[] pinBlock, 
							final String accountNumber,
							final int pvki)
		throws HsmException
	{
		super(msgHdr, HsmMessageTypes.GENERATE_VISA_PVV_COMMAND_VALUE);
		
		// The PVK must be 32 bytes and the PIN block 5 bytes. A null value is reported with an
		// empty hex string.
		if (pvk == null || pvk.length != 32)
		{
			final String pvkHex = pvk == null ? "" : ByteArrayUtilities.stringify_nospaces(pvk);
			throw new HsmException("Invalid PVK", "PVK: " + pvkHex);
		}
		else if (pinBlock == null || pinBlock.length != PIN_BLOCK_SIZE)
		{
			final String pinBlockHex = pinBlock == null ? "" : ByteArrayUtilities.stringify_nospaces(pinBlock);
			throw new HsmException("Invalid pin block", "PIN Block: " + pinBlockHex);
		}

		String acctNumber = accountNumber;
		
		if (acctNumber == null)
		{
			// A null account number becomes twelve zeros, so it passes the length check.
			acctNumber = "000000000000";
		}
		if (acctNumber.length() != ACCOUNT_NUMBER_LENGTH)
		{
			throw new HsmException("Invalid account number", "Account number: " + acctNumber);
		}
		// PVK indexes outside 0 to 6 are rejected.
		if(pvki < 0 || pvki > 6 )
		{
			throw new HsmException("Invalid pvki: " + pvki);
		}
		
		this.pvk = pvk;
		this.pinBlock = pinBlock;
		this.accountNumber = acctNumber;
		this.pvki = pvki;
	}

	
	/*
	 *  (Overridden method - Inherited doc)
	 * @see com.evvalio.hsm.HsmCommandMessage#getData()
	 */
	protected byte[] getData()
	{
		// Allocate a data buffer big enough for the request block.		
		final byte[] data = new byte[pvk.length + PIN_BLOCK_SIZE + ACCOUNT_NUMBER_LENGTH + PVKI_LENGTH];
		// Total size is 32 + 5 + 12 + 1 = 50 bytes.
		int pos = 0;
		
		System.arraycopy(pvk, 0, data, pos, pvk.length);
		pos += pvk.length;

		System.arraycopy(pinBlock, 0, data, pos, pinBlock.length);
		pos += pinBlock.length;
		
		// Exactly 12 bytes are copied from the default-charset encoding of the account number.
		System.arraycopy(accountNumber.getBytes(), 0, data, pos, ACCOUNT_NUMBER_LENGTH);
		pos += ACCOUNT_NUMBER_LENGTH;
		
		pos = writeIntegerToByteArray(pvki, PVKI_LENGTH, pos, data);
		
		return data;
	}


	/*
	 *  (Overridden method - Inherited doc)
	 * @see com.evvalio.hsm.HsmMessage#setData(byte[])
	 */
	protected void setData(final byte[] data)
	{
		// Default implementation no fields in data
	}


	/*
	 *  (Overridden method - Inherited doc)
	 * @see com.evvalio.hsm.HsmMessage#getStatusCodeDescription(int)
	 */
	public String getStatusCodeDescription(int statusCode)
	{
		switch(statusCode)
		{
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
