/*
 * Builds the sub command that moves a run of bytes from one block offset to another inside the
 * HSM. The constructor checks nothing. getSubCommandData packs exactly three two-byte fields:
 * source offset, length and destination offset.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Multos ALU Generator command to move data from one offset to another within
 * the HSM.
 *
 */
public class HsmSCDGMAGMoveDataCommand extends HsmSCDGMultosALUGeneratorCommand {

	// attributes
	private int blockOffset;
	private int length;
	private int newBlockOffset;

	// data sizes
	private static final int BLOCK_OFFSET_SIZE = 2;
	private static final int LENGTH_SIZE = 2;
	private static final int NEW_BLOCK_OFFSET_SIZE = 2;
	
	public HsmSCDGMAGMoveDataCommand(int hsmType, String msgHdr, int blockOffset, int length, int newBlockOffset) throws HsmException {
		super(hsmType, msgHdr);
		this.blockOffset = blockOffset;
		this.length = length;
		this.newBlockOffset = newBlockOffset;
	}

	@Override
	int getSubCommand() {
		return 0x07;
	}

	@Override
	byte[] getSubCommandData() {
		int pos;
		// Always 6 bytes; moving 16 bytes from offset 0 to 0x100 gives 00 00 00 10 01 00.
		byte[] data = new byte[BLOCK_OFFSET_SIZE + LENGTH_SIZE + NEW_BLOCK_OFFSET_SIZE];
		// Each field keeps only its low 16 bits, high byte first, so a negative value such as -1
		// becomes 0xFF 0xFF.
		pos = 0;
		// block offset
		data[pos++] = (byte)((blockOffset & 0xFF00) >> 8);
		data[pos++] = (byte)(blockOffset & 0xFF);
		// length
		data[pos++] = (byte)((length & 0xFF00) >> 8);
		data[pos++] = (byte)(length & 0xFF);
		// new block offset
		data[pos++] = (byte)((newBlockOffset & 0xFF00) >> 8);
		data[pos++] = (byte)(newBlockOffset & 0xFF);
		return data;
	}

    @Override
    public String getStatusCodeDescription(int statusCode) {
        String retVal;

        switch (statusCode) {
        default: {
            retVal = RG7000StandardErrorMessages.getDescription(statusCode);
        }
        }

        return retVal;
    }
	
}
