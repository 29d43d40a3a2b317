package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Multos ALU Generator command to load cipher text into the HSM
 *
 */
public class HsmSCDGMAGLoadCipherTextCommand extends HsmSCDGMultosALUGeneratorCommand {
	
	// cipher text types
	public static final byte CIPHERTEXT_PINBLOCK_LMK_38_39_V9 = 0x00;
	public static final byte CIPHERTEXT_SINGLE_DES_LMK_38_39_V9 = 0x01;
	public static final byte CIPHERTEXT_DOUBLE_DES_LMK_38_39_V9 = 0x02;
	public static final byte CIPHERTEXT_RSA_PRIVATE_LMK_38_39_V9 = 0x03;
	public static final byte CIPHERTEXT_RSA_PRIVATE_CHINESE_REMAINDER = 0x04;
	public static final byte CIPHERTEXT_RSA_PRIVATE_EXPONENT = 0x05;
	public static final byte CIPHERTEXT_RSA_PRIVATE_PKCS1 = 0x06;
	
	// data sizes
	private static final int BLOCK_OFFSET_SIZE = 2;
	private static final int CIPHERTEXT_TYPE_SIZE = 1;
	private static final int CIPHERTEXT_LENGTH_SIZE = 2;
	private static final int VARIANTOVERRIDE_LENGTH_SIZE = 2;
	
	// attributes
	private int blockOffset;
	private byte cipherTextType;
	private byte[] cipherTextData;
	/**
	 * -1 means no override. Any other value adds two bytes to the end of the sub command data.
	 */
	private int variantOverride = -1; // -1 means no variant override
	
	public HsmSCDGMAGLoadCipherTextCommand(int hsmType, String msgHdr, int blockOffset, byte cipherTextType, byte[] cipherTextData) throws HsmException {
		super(hsmType, msgHdr);
		// The type must be 0x00 to 0x06 and the data must be non-empty. The block offset is not
		// range-checked.
		if(cipherTextType < 0 || cipherTextType > 6)
			throw new HsmException("Invalid cipher text type: " + cipherTextType);
		if(cipherTextData == null)
			throw new HsmException("Cipher text data is null");
		if(cipherTextData.length == 0)
			throw new HsmException("Cipher text data is empty");
		this.blockOffset = blockOffset;
		this.cipherTextType = cipherTextType;
		this.cipherTextData = cipherTextData;
	}

	/**
	 * Optionally enter a variant override. Additional variant data will be added to the end of the command 
	 * in the format 0x3B followed by a single byte holding the variant override.
	 *  
	 * @param hsmType
	 * @param msgHdr
	 * @param blockOffset
	 * @param cipherTextType
	 * @param cipherTextData
	 * @param variantOverride - -1 for no variant, otherwise the variant override value
	 * @throws HsmException
	 */
	public HsmSCDGMAGLoadCipherTextCommand(int hsmType, String msgHdr, int blockOffset, byte cipherTextType, byte[] cipherTextData, int variantOverride) throws HsmException {
		// All checks of the main constructor run before the override is stored.
		this(hsmType, msgHdr, blockOffset, cipherTextType, cipherTextData);
		this.variantOverride = variantOverride;
	}
	
	@Override
	int getSubCommand() {
		return 0x03;
	}

	@Override
	byte[] getSubCommandData() {
		int pos;
		boolean varOverrideRqd = this.variantOverride != -1;
		// 100 bytes of RSA private exponent ciphertext with an override give 2+1+1+2+100+2 = 108
		// bytes. Other types drop the one extra byte.
		byte[] data = new byte[BLOCK_OFFSET_SIZE + CIPHERTEXT_TYPE_SIZE + (cipherTextType == CIPHERTEXT_RSA_PRIVATE_EXPONENT ? 1 : 0) + CIPHERTEXT_LENGTH_SIZE + cipherTextData.length + (varOverrideRqd ? 2 : 0)];
		pos = 0;
		// block offset
		data[pos++] = (byte)(blockOffset >> 8 & 0XFF);
		data[pos++] = (byte)(blockOffset & 0XFF);
		// cipher text type
		data[pos++] = cipherTextType;
		// variable length byte - only required for RSA private exponent type
		if(cipherTextType == CIPHERTEXT_RSA_PRIVATE_EXPONENT)
			data[pos++] = 0x02;
		// cipher text length
		data[pos++] = (byte)(cipherTextData.length >> 8 & 0XFF);
		data[pos++] = (byte)(cipherTextData.length & 0XFF);
		// cipher text data
		System.arraycopy(cipherTextData, 0, data, pos, cipherTextData.length);
		
		// optional variant override
		if(varOverrideRqd) {
			// pos moves past the ciphertext only here, because nothing follows it when there is no
			// override.
			pos += cipherTextData.length;
			data[pos++] = 0x3B; // variant override tag
			// The override fills the one byte left after the tag.
			writeIntegerToByteArray(variantOverride, 1, pos, data, true);
		}
		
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
