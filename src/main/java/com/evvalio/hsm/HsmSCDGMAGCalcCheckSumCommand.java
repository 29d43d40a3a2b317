package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * An ALU G command to calculcate a SCD GMAG memory check sum.
 */
public class HsmSCDGMAGCalcCheckSumCommand extends HsmSCDGMultosALUGeneratorCommand {
	private int blockOffset;
	private int length;
	private byte[] checkSumIV;
	
	private static final int BLOCK_OFFSET_SIZE = 2;
	private static final int LENGTH_SIZE = 2;
	private static final int CHECKSUM_METHOD_SIZE = 1;
	private static final int CHECKSUM_IV_SIZE = 4;
	
	private static final int STANDARD_MULTOS_CHECKSUM = 0x00; 
	
	/**
	 * Creates a new HsmSCDGMAGCalcCheckSumCommand.
	 * 
	 * @param hsmType The type of RG7000 as defined in HsmMessage. 
	 * @param msgHdr The message header.
	 * @param blockOffset The block offset to calculate the check sum.
	 * @param length The length of data to perform the check sum calculation on.
	 * @param checkSumIV The IV to use in the check sum calculation.
	 */
	public HsmSCDGMAGCalcCheckSumCommand(int hsmType, String msgHdr, int blockOffset, int length, byte[] checkSumIV) throws HsmException {
		super(hsmType, msgHdr);
		
		// The IV must be exactly four bytes. Offset and length are not checked.
		if (checkSumIV == null || checkSumIV.length != CHECKSUM_IV_SIZE) {
			throw new HsmException("Invalid check sum IV");
		}
		
		this.blockOffset = blockOffset;
		this.length = length;
		this.checkSumIV = checkSumIV;
	}

	/**
	 * Get the sub command to be executed by the ALU G command.
	 * @return The sub command.
	 */
	int getSubCommand() {
		return 4;
	}

	/**
	 * Get the sub command data.
	 * @return The sub command data.
	 */
	byte[] getSubCommandData() {
		byte[] data = new byte[BLOCK_OFFSET_SIZE + LENGTH_SIZE + CHECKSUM_METHOD_SIZE + CHECKSUM_IV_SIZE];
		
		int pos = 0;
		
		// Offset and length are sent high byte first and truncated to 16 bits, e.g. offset 0x0110
		// becomes 0x01 0x10.
		data[pos++] = (byte)((blockOffset & 0xff00) >> 8);
		data[pos++] = (byte)(blockOffset & 0x00ff);
		data[pos++] = (byte)((length & 0xff00) >> 8);
		data[pos++] = (byte)(length & 0x00ff);
		// The method byte is always the standard checksum.
		data[pos++] = STANDARD_MULTOS_CHECKSUM;
		System.arraycopy(checkSumIV, 0, data, pos, checkSumIV.length);
		
		return data;
	}

	public String getStatusCodeDescription(int statusCode) {
        switch (statusCode) {
        	default:
        		return RG7000StandardErrorMessages.getDescription(statusCode);
        }
	}
}
