/*
 * Builds the sub command that asks the HSM to encrypt data held at a block offset with a chosen
 * method, key type and key. The constructor validates and stores the inputs, and getSubCommandData
 * packs them into the data that the base class wraps. An IV is sent only for the supplied-IV CBC
 * method. Every other method stores an empty IV, so the packing code handles both cases the same
 * way.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmSCDGMAGEncryptDataCommand extends HsmSCDGMultosALUGeneratorCommand {
	
	// encryption methods
	public static final byte MULTOS_ENCRYPTION_METHOD = 0x01;
	public static final byte ECB_ENCRYPTION_METHOD = 0x02;
	public static final byte CBC_ENCRYPTION_METHOD_ZERO_IV = 0x03;
	public static final byte CBC_ENCRYPTION_METHOD_SUPPLIED_IV = 0x04;
	
	// encryption key types
	public static final byte SINGLE_LENGTH_RANDOM_DES_ENCRYPTION_KEY_TYPE = 0x01;
	public static final byte DOUBLE_LENGTH_RANDOM_DES_ENCRYPTION_KEY_TYPE = 0x02;
	public static final byte KEK_ENCRYPTION_KEY_TYPE = 0x03;
	
	private final int blockOffset;
	private final int length;
	private final byte encryptionMethod;
	private final byte encryptionKeyType;
	private final byte[] encryptionKey;
	private final byte[] iv;
	
	// data sizes
	private static final int BLOCK_OFFSET_SIZE = 2;
	private static final int LENGTH_SIZE = 2;
	private static final int ENC_METHOD_SIZE = 1;
	private static final int ENC_KEY_TYPE_SIZE = 1;

	public HsmSCDGMAGEncryptDataCommand(int hsmType, String msgHdr, int blockOffset, int length, byte encryptionMethod, byte[] iv, byte encryptionKeyType, byte[] encryptionKey) throws HsmException {
		super(hsmType, msgHdr);
		// These ranges match the four method constants and, below, the three key type constants.
		if(encryptionMethod < 0x01 || encryptionMethod > 0x04 ) {
			throw new HsmException("Invalid encryption method: " + encryptionMethod);
		}
		if(encryptionKeyType < 0x01 || encryptionKeyType > 0x03) {
			throw new HsmException("Invalid encryption key type: " + encryptionKeyType);
		}
		if(encryptionKey == null || encryptionKey.length < 1) {
			throw new HsmException("Invalid encryption key");
		}
		// The supplied IV must be exactly 8 bytes, and the array is kept as given.
		if(encryptionMethod == CBC_ENCRYPTION_METHOD_SUPPLIED_IV || encryptionMethod == 5) {
			if(iv == null) {
				throw new HsmException("IV is null");
			}
			if(iv.length != 8) {
				throw new HsmException("IV is not 8 bytes in length");
			}
			this.iv = iv;
		}
		else {
			this.iv = new byte[0];
		}
		this.blockOffset = blockOffset;
		this.length = length;
		this.encryptionMethod = encryptionMethod;
		this.encryptionKeyType = encryptionKeyType;
		this.encryptionKey = encryptionKey;
	}

	@Override
	int getSubCommand() {
		return 0x06;
	}

	@Override
	byte[] getSubCommandData() {
		int pos;
		// Example: a 16-byte key with a supplied IV gives 2+2+1+1+16+8 = 30 bytes, and without an
		// IV it gives 22.
		byte[] data = new byte[BLOCK_OFFSET_SIZE + LENGTH_SIZE + ENC_METHOD_SIZE + ENC_KEY_TYPE_SIZE + encryptionKey.length + iv.length];
		// The offset and length keep only their low 16 bits, high byte first, and neither is
		// range-checked here.
		pos = 0;
		// block offset
		data[pos++] = (byte)((blockOffset & 0xFF00) >> 8);
		data[pos++] = (byte)(blockOffset & 0xFF);
		// length
		data[pos++] = (byte)((length & 0xFF00) >> 8);
		data[pos++] = (byte)(length & 0xFF);
		// encryption method
		data[pos++] = encryptionMethod;
		// encryption key type
		data[pos++] = encryptionKeyType;
		// key
		System.arraycopy(encryptionKey, 0, data, pos, encryptionKey.length);
		// The IV follows the key; an empty IV copies nothing, so the data ends with the key.
		pos += encryptionKey.length;
		// iv
		System.arraycopy(iv, 0, data, pos, iv.length);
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
