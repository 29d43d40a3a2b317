package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Command triggering read user data to be performed by the Hsm.
 */
public class HsmReadUserData extends HsmCommandMessage {
	private int msgBlockCount;
	private int address;
	
	/**
	 * Layout is the flag byte, three address bytes, then two block-count bytes, six bytes in all.
	 */
	private static final byte INDEX_FLAG = 'K';
	private static final int INDEX_ADDRESS_SIZE = 3;
	private static final int BLOCK_COUNT_SIZE = 2;

	
	/**
	 * Initializes a new instance of HsmReadUserData.
	 * 
	 * @param msgHdr The message header.
	 * @param address The absolute address to read from.
	 * @param numberOfBlocks The number of blocks to read.
	 * @throws HsmException
	 */
	public HsmReadUserData(String msgHdr, int address, int numberOfBlocks) throws HsmException {
		// Neither the address nor the block count is range-checked here.
		super(msgHdr, HsmMessageTypes.READ_DATA_COMMAND_VALUE);
		
		msgBlockCount = numberOfBlocks;
		this.address = address;
	}
	
	/**
	 * Initializes a new instance of HsmReadUserData.
	 * 
	 * @param msg A message representing the command.
	 * @throws HsmException
	 */
	public HsmReadUserData(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * Gets the number of blocks to read.
	 * @return The number of blocks to read.
	 */
	public int getBlockCount() {
		return msgBlockCount;
	}
	
	/**
	 * Gets the absolute address to read from.
	 * @return The absolute address to read from.
	 */
	public int getAddress() {
		return address;
	}

	/**
	 * Gets the data.
	 * @return The data.
	 */
	protected byte[] getData() throws HsmException{
		byte[] data = new byte[1 + INDEX_ADDRESS_SIZE + BLOCK_COUNT_SIZE];
		
		int pos = 0;
		// The first byte is always the 'K' flag.
		data[pos++] = INDEX_FLAG;
		
		// Position is advanced by hand because the return value of writeIntegerToByteArray is not
		// used here.
		writeIntegerToByteArray(address, INDEX_ADDRESS_SIZE, pos, data);
		pos += INDEX_ADDRESS_SIZE;
		
		writeIntegerToByteArray(msgBlockCount, BLOCK_COUNT_SIZE, pos, data);
		
		return data;		
	}
	
	/**
	 * Sets the data.
	 * @param data The data to set.
	 */
	protected void setData(byte[] data) throws HsmException {
		
		int pos = 0;
		// Ignore index flag
		pos++;
		// The address is the 3 decimal digits in bytes 1 to 3.
		address = HsmUtilities.readIntegerFromByteArray(INDEX_ADDRESS_SIZE, pos, data);
		pos += INDEX_ADDRESS_SIZE;

		// The block count is the 2 decimal digits in bytes 4 and 5.
		msgBlockCount = HsmUtilities.readIntegerFromByteArray(BLOCK_COUNT_SIZE, pos, data);
	}

	public String getStatusCodeDescription(int statusCode) {
        switch (statusCode) {
        	default:
        		return RG7000StandardErrorMessages.getDescription(statusCode);
        }
	}
}
