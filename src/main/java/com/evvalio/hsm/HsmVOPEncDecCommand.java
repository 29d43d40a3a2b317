/*
 * Abstract base for VOP encrypt and decrypt data commands; subclasses pass in the command type.
 * The constructor validates mode, variant 1..9, key length and data length, requires an 8-byte IV
 * in CBC mode, and maps the LMK pair number to a one-digit code. getData then lays out mode, key
 * length flag, variant, LMK code, key, optional IV, a three-digit data length and the data.
 * setData is empty, so a command built from raw bytes keeps default fields.
 */
package com.evvalio.hsm;

import org.apache.log4j.Logger;

public abstract class HsmVOPEncDecCommand extends HsmCommandMessage {
	private static final Logger log = Logger.getLogger(HsmVOPEncDecCommand.class);
	
	// encryption modes
	public static final int ECB_ENCRYPTION_MODE = 0;	
	public static final int CBC_ENCRYPTION_MODE = 1;

	// LMK encryption pairs
	private static final int LMK_ENCRYPTION_PAIR_30_31 = 0;
	private static final int LMK_ENCRYPTION_PAIR_14_15 = 1;	
	private static final int LMK_ENCRYPTION_PAIR_16_17 = 2;	
	private static final int LMK_ENCRYPTION_PAIR_18_19 = 3;
	private static final int LMK_ENCRYPTION_PAIR_20_21 = 4;	
	private static final int LMK_ENCRYPTION_PAIR_22_23 = 5;	
	private static final int LMK_ENCRYPTION_PAIR_28_29 = 6;
	private static final int LMK_ENCRYPTION_PAIR_38_39 = 7;

	/**
	 * The constructor enforces this ceiling, which stays within the three-digit data length field.
	 */
	private static final int MAX_CLEAR_DATA_LENGTH = 992;
	
	// Hsm key length types
	private static final int SINGLE_LENGTH_KEY = 0;
	private static final int DOUBLE_LENGTH_KEY = 1;

	// field lengths
	private static final int ENCRYPT_MODE_LENGTH = 1;
	private static final int KEY_LENGTH_LENGTH = 1;
	private static final int KEY_VARIENT_LENGTH = 1;
	private static final int ENCRYPT_PAIR_LENGTH = 1;
	private static final int IV_LENGTH = 8;
	private static final int CLEAR_DATA_LENGTH_LENGTH = 3;
	
	private int encryptMode;
	private int keyVariant;
	private int lmkPairCode;
	private byte[] key;
	private byte[] iv;
	private byte[] clearData;

	protected HsmVOPEncDecCommand(String msgHdr, int command, int encryptMode, int keyVariant, int lmkPair, byte[] keyHex, byte[] iv, byte[] clearData) throws HsmException {
		super(msgHdr, command);

		if ((encryptMode >= ECB_ENCRYPTION_MODE) && (encryptMode <= CBC_ENCRYPTION_MODE)) {		
			;
		} else {
			throw new HsmException("Invalid encryption mode");
		}

		// Unlike the derive-key command, variant 0 is rejected here.
		if (keyVariant >= 1 && keyVariant <= 9) {
			;
		} else {
			throw new HsmException("Invalid key variant (range 1..9)");
		}

		// Only the even first number of a pair matches; 31 or 15, for instance, logs a warning and
		// throws.
		switch (lmkPair) {
		case 30:
			lmkPairCode = LMK_ENCRYPTION_PAIR_30_31;
			break;
		case 14:
			lmkPairCode = LMK_ENCRYPTION_PAIR_14_15;
			break;
		case 16:
			lmkPairCode = LMK_ENCRYPTION_PAIR_16_17;
			break;
		case 18:
			lmkPairCode = LMK_ENCRYPTION_PAIR_18_19;
			break;
		case 20:
			lmkPairCode = LMK_ENCRYPTION_PAIR_20_21;
			break;
		case 22:
			lmkPairCode = LMK_ENCRYPTION_PAIR_22_23;
			break;
		case 28:
			lmkPairCode = LMK_ENCRYPTION_PAIR_28_29;
			break;
		case 38:
			lmkPairCode = LMK_ENCRYPTION_PAIR_38_39;
			break;
		default:
			String errMsg = "Unsupported LMK Pair: " + lmkPair;
            log.warn(errMsg);
            throw new HsmException(errMsg);
		}
		
		// Length is measured in hex characters, so 16 means a single-length key and 32 a
		// double-length key.
		if (keyHex == null) {
			throw new HsmException("Encryption key is null");
		} else if (keyHex.length == 16 || keyHex.length == 32) {
			;
		} else {
            throw new HsmException("Invalid encryption key - length should be 16 or 32 hex digits: " + new String(keyHex));
		}

		// In ECB mode any IV is discarded. In CBC mode a supplied IV must be exactly 8 bytes,
		// while a null IV passes and is left out of the message.
		if (iv != null) {
			if (encryptMode == CBC_ENCRYPTION_MODE) {
				if (iv.length == IV_LENGTH) {
					;
				} else {
					throw new HsmException("Invalid IV");				
				}
			} else {
				iv = null;
			}
		}
		
		// Empty data is accepted and sent with length 0.
		if (clearData == null) {
			throw new HsmException("Clear data is null");
		} else if (clearData.length <= MAX_CLEAR_DATA_LENGTH) {
			;
		} else {
			throw new HsmException("Clear data is too long. Max allowed length is " + MAX_CLEAR_DATA_LENGTH);			
		}
		
		this.encryptMode = encryptMode;
		this.keyVariant = keyVariant;
		this.key = keyHex;
		this.iv = iv;
		this.clearData = clearData;
	}

	/**
	 * setData here is empty, so the fields are not filled from msg.
	 */
	public HsmVOPEncDecCommand(byte[] msg) throws HsmException {
		super(msg);
	}

	protected byte[] getData() {		
		// lengths
		int keyLength;

		// set the data length
		byte[] data = new byte[ENCRYPT_MODE_LENGTH + KEY_LENGTH_LENGTH + KEY_VARIENT_LENGTH + ENCRYPT_PAIR_LENGTH + key.length + (iv != null ? IV_LENGTH : 0) + CLEAR_DATA_LENGTH_LENGTH + clearData.length];

		int pos = 0;
	
		// encrypt mode
		writeIntegerToByteArray(encryptMode, ENCRYPT_MODE_LENGTH, pos, data);
		pos += ENCRYPT_MODE_LENGTH;

		// length of the key
		keyLength = (key.length == 16) ? SINGLE_LENGTH_KEY : DOUBLE_LENGTH_KEY;
		writeIntegerToByteArray(keyLength, KEY_LENGTH_LENGTH, pos, data);
		pos += KEY_LENGTH_LENGTH;

		// key varient (must be in the range 1 .. 9)
		writeIntegerToByteArray(keyVariant, KEY_VARIENT_LENGTH, pos, data);
		pos += KEY_VARIENT_LENGTH;

		// encryption key pair code
		writeIntegerToByteArray(lmkPairCode, ENCRYPT_PAIR_LENGTH, pos, data);
		pos += ENCRYPT_PAIR_LENGTH;

		// key
		System.arraycopy(key, 0, data, pos, key.length);
		pos += key.length;

		// IV (B8)
		// If encrypt mode is CBC then include IV
		if (iv != null) {
			System.arraycopy(iv, 0, data, pos, iv.length);
			pos += iv.length;
		}

		// The length field precedes the data it counts.
		writeIntegerToByteArray(clearData.length, CLEAR_DATA_LENGTH_LENGTH, pos, data);
		pos += CLEAR_DATA_LENGTH_LENGTH;

		// clear data
		System.arraycopy(clearData, 0, data, pos, clearData.length);

		return data;
	}

	protected void setData(byte[] data) {
	}
}
