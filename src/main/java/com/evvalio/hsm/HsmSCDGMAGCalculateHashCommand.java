/*
 * Builds the sub command that asks the HSM to hash data held at a block offset, possibly over
 * several calls marked first, middle or last-only. Both public constructors pass to one private
 * constructor that validates and stores the fields, and getSubCommandData later packs them for the
 * base command's getData. The byte count field is sent only in last-only mode. The constructor
 * taking byteCount fixes that mode, while the other constructor sends a zero count if it is given
 * the last-only flag.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Multos ALU Generator command to calculate a hash value using SHA-1
 *
 */
public class HsmSCDGMAGCalculateHashCommand extends HsmSCDGMultosALUGeneratorCommand {
	
	/**
	 * The only hash method the constructor accepts.
	 */
	public static final byte SHA_1 = 0;
	
	// mode flags
	public static final byte FIRST_BLOCK_MODE_FLAG = 0;
	public static final byte MIDDLE_BLOCK_MODE_FLAG = 1;
	public static final byte LAST_ONLY_BLOCK_MODE_FLAG = 2;

	// data sizes
	private static final int BLOCK_OFFSET_SIZE = 2;
	private static final int LENGTH_SIZE = 2;
	private static final int MODE_FLAG_SIZE = 1;
	private static final int HASH_METHOD_SIZE = 1;
	private static final int HASH_IV_SIZE = 2;
	private static final int BYTE_COUNT_LENGTH = 2;
	
	// attributes
	private int blockOffset;
	private int length;
	private byte modeFlag;
	private byte hashMethod;
	private byte[] hashIV;
	private int byteCount;

	public HsmSCDGMAGCalculateHashCommand(int hsmType, String msgHdr, int blockOffset, int length, byte modeFlag, byte hashMethod, byte[] hashIV) throws HsmException {
		this(hsmType, msgHdr, blockOffset, length, modeFlag, hashMethod, hashIV, 0);
	}
	
	public HsmSCDGMAGCalculateHashCommand(int hsmType, String msgHdr, int blockOffset, int length, byte hashMethod, byte[] hashIV, int byteCount) throws HsmException {
		this(hsmType, msgHdr, blockOffset, length, LAST_ONLY_BLOCK_MODE_FLAG, hashMethod, hashIV, byteCount);
	}
	
	/**
	 * Rejects negative offsets and lengths (zero passes), any hash method other than SHA_1, and
	 * mode flags outside 0 to 2; hashIV may be null.
	 */
	private HsmSCDGMAGCalculateHashCommand(int hsmType, String msgHdr, int blockOffset, int length, byte modeFlag, byte hashMethod, byte[] hashIV, int byteCount) throws HsmException {
		super(hsmType, msgHdr);
		if(blockOffset < 0)
			throw new HsmException("Invalid block offset (must be greater than 0)");
		if(length < 0)
			throw new HsmException("Invalid length (must be greater than 0)");
		if(hashMethod != SHA_1)
			throw new HsmException("Invalid hash method");
		if(modeFlag < FIRST_BLOCK_MODE_FLAG || modeFlag > LAST_ONLY_BLOCK_MODE_FLAG)
			throw new HsmException("Invalid mode flag specified");
		this.blockOffset = blockOffset;
		this.length = length;
		this.modeFlag = modeFlag;
		this.hashMethod = hashMethod;
		this.hashIV = hashIV;
		this.byteCount = byteCount;
	}

	@Override
	int getSubCommand() {
		return 0x09;
	}

	@Override
	byte[] getSubCommandData() {
		int pos;
		int hashIVLength = hashIV != null ? hashIV.length : 0; 
		// Size example: a 20-byte IV in last-only mode gives 2+2+1+1+2+20+2 = 30 bytes, and no IV
		// in first-block mode gives 8.
		byte[] data = new byte[BLOCK_OFFSET_SIZE + LENGTH_SIZE + MODE_FLAG_SIZE + HASH_METHOD_SIZE + HASH_IV_SIZE + hashIVLength + (modeFlag == LAST_ONLY_BLOCK_MODE_FLAG ? BYTE_COUNT_LENGTH : 0)];
		// Each two-byte field keeps only the low 16 bits of its value, high byte first, so an
		// offset of 300 becomes 0x01 0x2C.
		pos = 0;
		// block offset
		data[pos++] = (byte)((blockOffset & 0xFF00) >> 8);
		data[pos++] = (byte)(blockOffset & 0xFF);
		// length
		data[pos++] = (byte)((length & 0xFF00) >> 8);
		data[pos++] = (byte)(length & 0xFF);
		// mode flag
		data[pos++] = modeFlag;
		// hash method
		data[pos++] = hashMethod;
		// iv length
		data[pos++] = (byte)((hashIVLength & 0xFF00) >> 8);
		data[pos++] = (byte)(hashIVLength & 0xFF);
		// iv value
		if(hashIVLength > 0) {
			System.arraycopy(hashIV, 0, data, pos, hashIVLength);
			pos += hashIVLength;
		}
		// byte count
		if(HsmSCDGMAGCalculateHashCommand.LAST_ONLY_BLOCK_MODE_FLAG == modeFlag) {
			data[pos++] = (byte)((byteCount & 0xFF00) >> 8);
			data[pos++] = (byte)(byteCount & 0xFF);
		}
		return data;
	}
	
    @Override
    public String getStatusCodeDescription(int statusCode) {
        String retVal;

        // Only the default branch exists, so every status code gets the standard RG7000
        // description.
        switch (statusCode) {
        default: {
            retVal = RG7000StandardErrorMessages.getDescription(statusCode);
        }
        }

        return retVal;
    }

}
