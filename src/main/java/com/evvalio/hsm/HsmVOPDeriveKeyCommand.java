/*
 * Builds the body of a VOP key-derivation request. The constructor range-checks mode, key type,
 * variants and derivation LMK code, and requires a 16- or 32-byte key. It checks IVs for CBC, then
 * stores two optional data/IV blocks in two-slot arrays. getData first totals the exact size and
 * then writes fields in a fixed order that must match that total. The order is mode, key type, key
 * length flag, variant in, variant out, LMK code, key, then each block's three-digit length with
 * its optional IV and data. The two blocks are separated by ";". setData does nothing, so replies
 * are not parsed into this object.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmVOPDeriveKeyCommand extends HsmCommandMessage {
	private int derivationMode;
	private int keyType;
	private int keyVariantIn;
	private int keyVariantOut;
	private int derivationLMK;

	private byte[] derivationKey;
	/**
	 * Slot 0 and slot 1 hold the first and second derivation blocks; a null data slot is sent as
	 * length zero with no IV.
	 */
	private byte[][] derivationData;
	private byte[][] derivationIV;

	/**
	 * The constructor accepts only these two values for the mode field.
	 */
	public static final int ECB_ENCRYPTION_MODE = 0;	// derivation mode
	public static final int CBC_ENCRYPTION_MODE = 1;

	/**
	 * The constructor checks key type only against the first and last codes (0 and 10), so every
	 * integer in that span is accepted.
	 */
	public static final int KEY_TYPE_LMK_PAIR_38_39 = 0;	// key type
	public static final int KEY_TYPE_LMK_PAIR_30_31 = 1;
	public static final int KEY_TYPE_LMK_PAIR_26_27 = 2;
	public static final int KEY_TYPE_LMK_PAIR_4_5 = 3;
	public static final int KEY_TYPE_LMK_PAIR_6_7 = 4;
	public static final int KEY_TYPE_LMK_PAIR_14_15 = 5;
	public static final int KEY_TYPE_LMK_PAIR_16_17 = 6;
	public static final int KEY_TYPE_LMK_PAIR_18_19 = 7;
	public static final int KEY_TYPE_LMK_PAIR_20_21 = 8;
	public static final int KEY_TYPE_LMK_PAIR_22_23 = 9;
	public static final int KEY_TYPE_LMK_PAIR_28_29 = 10;

	/**
	 * The constructor accepts codes 0 through 6, again bounded by the first and last constants.
	 */
	public static final int DERIVATION_LMK_PAIR_38_39 = 0;	// derivation LMK pair
	public static final int DERIVATION_LMK_PAIR_14_15 = 1;
	public static final int DERIVATION_LMK_PAIR_16_17 = 2;
	public static final int DERIVATION_LMK_PAIR_18_19 = 3;
	public static final int DERIVATION_LMK_PAIR_20_21 = 4;
	public static final int DERIVATION_LMK_PAIR_22_23 = 5;
	public static final int DERIVATION_LMK_PAIR_28_29 = 6;

	// Hsm key length types
	private static final int SINGLE_LENGTH_KEY = 0;
	private static final int DOUBLE_LENGTH_KEY = 1;

	// field lengths
	private static final int DERIVATION_MODE_LENGTH = 1;
	private static final int KEY_TYPE_LENGTH = 1;
	private static final int DERIVATION_KEY_LENGTH_LENGTH = 1;
	private static final int KEY_VARIANT_LENGTH = 1;
	private static final int DERIVATION_PAIR_LENGTH = 1;
    private static final int DERIVATION_DATA_LENGTH_LENGTH = 3;
	private static final int DERIVATION_IV_LENGTH = 8;
	private static final int DELIMTER_LENGTH = 1;
	private static final String DELIMITER = ";";

	public HsmVOPDeriveKeyCommand(String msgHdr, int derivationMode, int keyType, int keyVariantIn, int keyVariantOut, int derivationLMK, byte[] derivationKey, byte[] derivationData1, byte[] derivationIV1, byte[] derivationData2, byte[] derivationIV2) throws HsmException {
		super(msgHdr, HsmMessageTypes.VOP_DERIVE_KEY_COMMAND_VALUE);

		// Check integer values

		// derivation mode
		if ((derivationMode >= ECB_ENCRYPTION_MODE) && (derivationMode <= CBC_ENCRYPTION_MODE)) {
			;
		} else {
			throw new HsmException("Invalid encryption mode");			
		}

		// key type
		if ((keyType >= KEY_TYPE_LMK_PAIR_38_39) && (keyType <= KEY_TYPE_LMK_PAIR_28_29)) {
			;
		} else {
			throw new HsmException("Invalid key type");			
		}

		// key variant value in - must be 0 .. 9
		if ((keyVariantIn >= 0) && (keyVariantIn <= 9)) {
			;
		} else {
			throw new HsmException("Invalid key variant in number");
		}

		// key variant value out - must be 0 .. 9
		if (keyVariantOut >= 0 && keyVariantOut <= 9) {
			;
		} else {
			throw new HsmException("Invalid key variant out number");			
		}

		// derivation LMK pair
		if ((derivationLMK >= DERIVATION_LMK_PAIR_38_39) && (derivationLMK <= DERIVATION_LMK_PAIR_28_29)) {
			;
		} else {
			throw new HsmException("Invalid derivation LMK pair");			
		}

		// Check key
		if ((derivationKey != null) && ((derivationKey.length == 16) || (derivationKey.length == 32))) {
			;
		} else {
			throw new HsmException("Invalid encryption key");
		}

		// IVs
		if ((derivationData1 != null) && (derivationIV1 != null)) {
			if (derivationMode == CBC_ENCRYPTION_MODE) {
				if (derivationIV1.length == DERIVATION_IV_LENGTH) {;} else {
					throw new HsmException("Invalid IV");					
				}
			} else {
				// Reassigning the parameter drops the IV before it is stored, so ECB blocks never
				// carry one.
				derivationIV1 = null;
			}
		}

		if ((derivationData2 != null) && (derivationIV2 != null)) {
			if (derivationMode == CBC_ENCRYPTION_MODE) {
				if (derivationIV2.length == DERIVATION_IV_LENGTH) {;} else {
					throw new HsmException("Invalid IV");					
				}
			} else {
				derivationIV2 = null;
			}
		}

		this.derivationMode = derivationMode;
		this.keyType = keyType;
		this.keyVariantIn = keyVariantIn;
		this.keyVariantOut = keyVariantOut;
		this.derivationLMK = derivationLMK;
		this.derivationKey = derivationKey;

		// Fixed two-slot arrays let getData loop over both blocks the same way.
		this.derivationData = new byte[2][];
		this.derivationIV = new byte[2][];

		this.derivationData[0] = derivationData1;
		this.derivationIV[0] = derivationIV1;
		this.derivationData[1] = derivationData2;
		this.derivationIV[1] = derivationIV2;
	}

	protected byte[] getData() {
		int f;
		int pos;
		byte[] data;

		int derivationDataLength;

		// Example: a 16-byte key, block one with 8 data bytes and an 8-byte CBC IV, and block two
		// null. That is 6 single-digit fields + 16 + (3 + 8 + 8) + 3 + 1 delimiter = 45.
		int messageLength = 0;

		messageLength += DERIVATION_MODE_LENGTH;
		messageLength += KEY_TYPE_LENGTH;	
		messageLength += DERIVATION_KEY_LENGTH_LENGTH;
		messageLength += KEY_VARIANT_LENGTH;
		messageLength += KEY_VARIANT_LENGTH;
		messageLength += DERIVATION_PAIR_LENGTH;
		messageLength += derivationKey.length;
		for (f = 0; f < 2; f++) {
			messageLength += DERIVATION_DATA_LENGTH_LENGTH;
			// the IV is only counted when derivation data is present
			messageLength += derivationData[f] != null && derivationData[f].length > 0 ? derivationData[f].length + (derivationIV[f] != null ? derivationIV[f].length : 0) : 0;
		}
		// One delimiter is counted, matching the single write after the first block.
		messageLength += DELIMTER_LENGTH;

		data = new byte[messageLength];

		pos = 0;

		// derivation mode (1N)
		writeIntegerToByteArray(derivationMode, DERIVATION_MODE_LENGTH, pos, data);
		pos += DERIVATION_MODE_LENGTH;

		// key type (1N)
		writeIntegerToByteArray(keyType, KEY_TYPE_LENGTH, pos, data, true);
		pos += KEY_TYPE_LENGTH;

		// derivation key length (1N)
		writeIntegerToByteArray((derivationKey.length == 16) ? SINGLE_LENGTH_KEY : DOUBLE_LENGTH_KEY, DERIVATION_KEY_LENGTH_LENGTH, pos, data);
		pos += DERIVATION_KEY_LENGTH_LENGTH;

		// key variant in(1N)
		writeIntegerToByteArray(keyVariantIn, KEY_VARIANT_LENGTH, pos, data);
		pos += KEY_VARIANT_LENGTH;

		// key variant out (1N)
		writeIntegerToByteArray(keyVariantOut, KEY_VARIANT_LENGTH, pos, data);
		pos += KEY_VARIANT_LENGTH;

		// derivation LMK (1N)
		writeIntegerToByteArray(derivationLMK, DERIVATION_PAIR_LENGTH, pos, data);
		pos += DERIVATION_PAIR_LENGTH;

		// key
		System.arraycopy(derivationKey, 0, data, pos, derivationKey.length);
		pos += derivationKey.length;

		// derivation data and IV
		for (f = 0; f < 2; f++) {
			// derivation data length (3N)
			derivationDataLength = derivationData[f] != null ? derivationData[f].length : 0;
			writeIntegerToByteArray(derivationDataLength, DERIVATION_DATA_LENGTH_LENGTH, pos, data);
			pos += DERIVATION_DATA_LENGTH_LENGTH;

			// IV and data are written only for non-empty data, the same condition the size loop
			// uses; the IV comes before the data.
			if (derivationDataLength > 0) {
				// IV (B8)
				// If derivation mode is CBC then include IV
				if (derivationIV[f] != null) {
					System.arraycopy(derivationIV[f], 0, data, pos, derivationIV[f].length);
					pos += derivationIV[f].length;
				}

				// clear data
				System.arraycopy(derivationData[f], 0, data, pos, derivationData[f].length);
				pos += derivationData[f].length;
			}

			// The separator follows the first block only, giving block one, ";", block two.
			if (f == 0) {
				System.arraycopy(DELIMITER.getBytes(), 0, data, pos, DELIMTER_LENGTH);
				pos += DELIMTER_LENGTH;				
			}
		}

		// pos ends equal to messageLength only while the sizing and writing steps stay in step.
		return data;
	}

	/**
	 * Empty on purpose in effect: no reply fields are read back into this command.
	 */
	protected void setData(byte[] data) {
	}

	/**
	 * Converts the input parameter of statusCode to the string version of the associated message
	 * returned by the hsm
	 *
	 * @param statusCode The int value of the possible status messages returned by the hsm
	 * @return statusCode The string version of the message returned by the hsm 
	 */
	public String getStatusCodeDescription(int statusCode) {
		// Every status code goes to the shared RG7000 descriptions.
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
