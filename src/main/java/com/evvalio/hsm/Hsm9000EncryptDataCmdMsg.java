/*
 * Builds the payload of the PU encrypt command as a byte array in one pass in the constructor. The
 * payload is a key flag, the key data, a mode byte, an optional 16-character hex IV, a three-byte
 * length field and the clear image. The flag is worked out from the first two bytes of lmkVariant,
 * and any other values are rejected. getData returns the stored array.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * A command to encrypt data using variant and key type details
 */
public class Hsm9000EncryptDataCmdMsg extends HsmCommandMessage {

	private static final long serialVersionUID = -6114957418621971631L;

	private static final String MSG_HEADER = "encD";
	private static final String CMD_CODE = "PU";
	
	private static final int CLEAR_DATA_LENGTH_LENGTH = 3;
	
	private final byte [] data;

	/**
	 * Construct a message using the supplied parameters.
	 * 
	 * @param image
	 * @param lmkVariant
	 * @param keyData
	 * @param mode
	 * @param iv
	 * @throws SecureCryptoException
	 */
	public Hsm9000EncryptDataCmdMsg(byte[] image, byte[] lmkVariant,
			byte[] keyData, CipherMode mode, byte[] iv) throws SecureCryptoException {
		super(MSG_HEADER, CMD_CODE);
		int keyFlag;
		// The first byte picks '0' (30) or '1' (31). A second byte of 1 adds 2, so {31, 1} gives
		// '3' and {30, 0} gives '0'.
		switch ( lmkVariant[0] ) {
		case 30:
			keyFlag = '0';
			break;
		case 31:
			keyFlag = '1';
			break;
		default:
			throw new SecureCryptoException("Unsupported lmk="+lmkVariant[0]);
		}
		switch ( lmkVariant[1] ) {
		case 0:
			break;
		case 1:
			keyFlag += 2;
			break;
		default:
			throw new SecureCryptoException("Unsupported lmk="+lmkVariant[0]);
		}
		
		// For example, 33 key bytes, an IV and a 100-byte image give 1 + 33 + 1 + 16 + 3 + 100 =
		// 154.
		int cmdLenght = 1 + keyData.length + 1 + (iv == null ? 0 : 16) + CLEAR_DATA_LENGTH_LENGTH + image.length;
		data = new byte[cmdLenght];
		int destPos = 0;
		data[destPos] = (byte) keyFlag;
		destPos++;
		System.arraycopy(keyData, 0, data, destPos, keyData.length);
		destPos += keyData.length;
		// Only CBC is written as '1'; every other mode is written as '0'.
		data[destPos] = mode.equals(CipherMode.CBC) ? (byte) '1' : (byte) '0';
		destPos++;
		if (iv != null) {
			// Only the first 8 IV bytes are used, written as 16 hex characters.
			System.arraycopy(HsmUtilities.convertByteToHex(iv, 0, 8), 0, data, destPos, 16);
			destPos += 16;
		}
		HsmUtilities.writeIntegerToByteArray(image.length, CLEAR_DATA_LENGTH_LENGTH, destPos, data);
		destPos += CLEAR_DATA_LENGTH_LENGTH;
		System.arraycopy(image, 0, data, destPos, image.length);
	}
	
	@Override
	byte[] getData() throws HsmException {
		return data;
	}

	@Override
	void setData(byte[] data) throws HsmException {
		throw new HsmException("Not implemented");	
	}
}
