/*
 * Builds the sub command that loads caller-supplied plain data into the HSM at a block offset. The
 * packed data is a two-byte offset, a two-byte data length and then the data itself.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmSCDGMAGLoadPlainTextCommand extends HsmSCDGMultosALUGeneratorCommand{
	
	// attributes
	private int blockOffset;
	private byte[] plainTextData;
	
	// data sizes
	private static final int BLOCK_OFFSET_SIZE = 2;
	private static final int DATA_LENGTH_SIZE = 2;

	public HsmSCDGMAGLoadPlainTextCommand(int hsmType, String msgHdr, int blockOffset, byte[] plainTextData) throws HsmException {
		super(hsmType, msgHdr);
		// Null or empty data is rejected, but the offset is not checked.
		if(plainTextData == null || plainTextData.length < 1)
			throw new HsmException("Invalid plain text data");
		this.blockOffset = blockOffset;
		this.plainTextData = plainTextData;
	}

	@Override
	int getSubCommand() {
		return 0x02;
	}

	@Override
	byte[] getSubCommandData() {
		int pos;
		// Example: 10 bytes at offset 0 give 00 00 00 0A followed by the 10 bytes, 14 in total.
		// The length field is two bytes, high byte first, so it fits arrays of up to 65535 bytes.
		byte[] data = new byte[BLOCK_OFFSET_SIZE + DATA_LENGTH_SIZE + plainTextData.length];
		pos = 0;
		// block offset
		data[pos++] = (byte)((blockOffset & 0xFF00) >> 8);
		data[pos++] = (byte)(blockOffset & 0xFF);
		// plain text data length
		data[pos++] = (byte)((plainTextData.length & 0xFF00) >> 8);
		data[pos++] = (byte)(plainTextData.length & 0xFF);
		// plain text data
		System.arraycopy(plainTextData, 0, data, pos, plainTextData.length);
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
