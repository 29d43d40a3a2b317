package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * An ALU G command to allocate SCD GMAG memory.
 */
public class HsmSCDGMAGAllocateMemoryCommand extends HsmSCDGMultosALUGeneratorCommand {
	private int blockSize;
	private byte initialFill;

	private static final int MEMORY_BLOCK_SIZE_FIELD_SIZE = 2;
	private static final int INITIAL_FILL_FIELD_SIZE = 1;
	
	/**
	 * Creates a new HsmSCDGMAGAllocateMemoryCommand.
	 * 
	 * @param hsmType The type of RG7000 as defined in HsmMessage. 
	 * @param msgHdr The message header.
	 * @param blockSize The memory block size.
	 * @param initialFill The initial fill byte (a value of 0 - 0xff).
	 */
	public HsmSCDGMAGAllocateMemoryCommand(int hsmType, String msgHdr, int blockSize, byte initialFill) {
		super(hsmType, msgHdr);
		
		this.blockSize = blockSize;
		this.initialFill = initialFill;
	}

	/**
	 * Get the sub command to be executed by the ALU G command.
	 * @return The sub command.
	 */
	int getSubCommand() {
		return 1;
	}

	/**
	 * Get the sub command data.
	 * @return The sub command data.
	 */
	byte[] getSubCommandData() {
		byte[] data = new byte[MEMORY_BLOCK_SIZE_FIELD_SIZE + INITIAL_FILL_FIELD_SIZE];
		
		int pos = 0;
		
		// Only the low 16 bits are sent, e.g. 1024 becomes 0x04 0x00. Larger values lose their
		// high bits.
		data[pos++] = (byte)((blockSize & 0xff00) >> 8);
		data[pos++] = (byte)(blockSize & 0x00ff);
		data[pos] = initialFill;
		
		return data;
	}

	public String getStatusCodeDescription(int statusCode) {
        switch (statusCode) {
        	default:
        		return RG7000StandardErrorMessages.getDescription(statusCode);
        }
	}

}
