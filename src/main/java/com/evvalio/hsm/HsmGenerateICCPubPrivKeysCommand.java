/*
 * Builds a command that asks for an RSA key pair to be generated. Both public constructors first
 * run the private one's checks on mode, modulus length and public exponent. The boolean
 * constructor selects standard or alternate HSM private key output and leaves the key type unset;
 * the other takes a key type and variant and selects CRT component output. getData then lays out
 * the mode, modulus length, output format, optional key type and variant, public key encoding,
 * exponent length in bits, the exponent, a semicolon terminator and any authentication data set
 * beforehand.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmGenerateICCPubPrivKeysCommand extends HsmCommandMessage {

	// Mode flags
	public static final byte STRONG_PRIMES_Q_GR_P = 0x00;	  
	public static final byte NON_STRONG_PRIMES_Q_GR_P = 0x01;
	public static final byte STRONG_PRIMES_P_GR_Q = 0x02;
	public static final byte NON_STRONG_PRIMES_P_GR_Q = 0x03;
	
	// Key Types
	public static final byte KEY_TYPE_LMK_38_39 = 0x30;	// only this one is accepted
	public static final byte KEY_TYPE_LMK_30_31 = 0x31;
	public static final byte KEY_TYPE_LMK_26_27 = 0x32;
	public static final byte KEY_TYPE_LMK_34_35 = 0x33;
	public static final byte KEY_TYPE_LMK_24_25 = 0x34;
	public static final byte KEY_TYPE_LMK_14_15 = 0x35;
	public static final byte KEY_TYPE_LMK_16_17 = 0x36;
	public static final byte KEY_TYPE_LMK_18_19 = 0x37;
	public static final byte KEY_TYPE_LMK_20_21 = 0x38;
	public static final byte KEY_TYPE_LMK_22_23 = 0x39;
	public static final byte KEY_TYPE_LMK_28_29 = 0x41;
		
	// marks the key type as not set, e.g. for Standard HSM format private key output
	private static final byte KEY_TYPE_NOT_SET = (byte) 0xFF;
	
	// modulus length limits
	private static final int MIN_MODULUS_LENGTH = 400;
	private static final int MAX_MODULUS_LENGTH = 1024;
	
	// Private Key Formats 
	static final byte STANDARD_HSM_FORMAT = 0x01;
	static final byte ALTERNATE_HSM_FORMAT = 0x02;
	static final byte CHINESE_REMAINDER_THEOREM_COMPONENTS = 0x03;
	
	// Public key Encoding
	private static final int PUBLIC_KEY_ENCODING = 0x01;
	
	private static final byte TERMINATOR = 0x3B;	// semi-colon

	// DER Encoding formats
	private static final int DER_ENCODING_ASN1_FORMAT = 0x01;
	
	// Lengths of data fields that make up the data for this command
	private static final int MODE_FLAG_SIZE = 1;
	private static final int KEY_LENGTH_SIZE = 4;
	private static final int PRIVATE_KEY_OUTPUT_SIZE = 2;
	private static final int KEY_TYPE_SIZE = 1;
	private static final int KEY_VARIANT_SIZE = 1;
	private static final int PUBLIC_KEY_ENCODING_SIZE = 2;
	private static final int PUBLIC_EXPONENT_LENGTH_SIZE = 4;
	private static final int TERMINATOR_SIZE = 1;
	
	// Attrbutes
	private byte modeFlag;						// 0, 1, 2 or 3
	private int keyLength;						// 400 <= keyLength <= 1024
	private byte privateKeyOutputFormat;		// one of formats defined in constants
	private byte[] publicExponent;
	private byte keyType;							// optional, can be KEY_TYPE_NOT_SET
	private int keyVarient;						// optional
	private byte[] authenticationData;		// optional
	
	private HsmGenerateICCPubPrivKeysCommand(String msgHdr, byte modeFlag, int keyLength, byte[] publicExponent) throws HsmException {
		
		super(msgHdr, HsmMessageTypes.VOP_GENERATE_ICC_PUB_PRIV_KEYSET_COMMAND_VALUE);
		
		// The mode must be one of the four flags 0 to 3.
		if(modeFlag < 0x00 || modeFlag > 0x03) {
			throw new HsmException("Invalid mode");
		}
		// The bounds are inclusive: 400 and 1024 pass, while 399 and 1025 are rejected.
		if (MIN_MODULUS_LENGTH > keyLength || MAX_MODULUS_LENGTH < keyLength) {
			throw new HsmException("Invalid modulus length");
		}
		
		// Only null is rejected here; an empty exponent passes and is written with a length field
		// of zero.
		if (null == publicExponent) {
			throw new HsmException("Invalid public exponent supplied");
		}
		
		this.modeFlag = modeFlag;
		this.keyLength = keyLength;
		this.publicExponent = publicExponent;
	}
	
	public HsmGenerateICCPubPrivKeysCommand(String msgHdr, byte modeFlag, int keyLength, boolean standardHSMFormat, 	byte[] publicExponent) throws HsmException {
		
		// Delegating first means an invalid mode, length or exponent fails before the output
		// format is chosen.
		this(msgHdr, modeFlag, keyLength, publicExponent);
		
		if (standardHSMFormat) {
			privateKeyOutputFormat = STANDARD_HSM_FORMAT;
		} else {
			privateKeyOutputFormat = ALTERNATE_HSM_FORMAT;
		}
		
		keyType = KEY_TYPE_NOT_SET;
	}

	public HsmGenerateICCPubPrivKeysCommand(String msgHdr, byte modeFlag, int keyLength, byte keyType,
			int keyVarient, byte[] publicExponent) throws HsmException {
		
		this(msgHdr, modeFlag, keyLength, publicExponent);
		
		// Only 0x30 passes this test: a higher value such as 0x31 fails the second condition, and
		// any negative byte fails the first, because Java bytes are signed.
		if (keyType < KEY_TYPE_LMK_38_39 || (keyType > KEY_TYPE_LMK_38_39 && KEY_TYPE_NOT_SET != keyType)) { 
			throw new HsmException("Invalid key type specifed");
		}
		
		// The variant must be a single decimal digit, because getData writes it into one position.
		if (keyVarient < 0 || keyVarient > 9) {
			throw new HsmException("Invalid key variant value");
		}
		
		this.keyType = keyType;
		this.keyVarient = keyVarient;
		
		// Supplying a key type always selects CRT component output, whose reply layout is the one
		// HsmGenerateICCPubPrivKeysCRTResponse parses.
		privateKeyOutputFormat = CHINESE_REMAINDER_THEOREM_COMPONENTS;
	}
	
	public void setAuthenticationData(byte[] data) {
		this.authenticationData = data;
	}
	
	/**
	 * The byte is widened to int, so callers can compare it with STANDARD_HSM_FORMAT,
	 * ALTERNATE_HSM_FORMAT or CHINESE_REMAINDER_THEOREM_COMPONENTS.
	 */
	public int getPrivateKeyOutputFormat() {
		return privateKeyOutputFormat;
	}

	@Override
	protected byte[] getData() {
		
		// calculate data length
		byte[] data = new byte[MODE_FLAG_SIZE + KEY_LENGTH_SIZE + PRIVATE_KEY_OUTPUT_SIZE + 
		                       ((keyType != KEY_TYPE_NOT_SET) ? KEY_TYPE_SIZE : 0) + 
		                       ((keyType != KEY_TYPE_NOT_SET) ? KEY_VARIANT_SIZE : 0) + 
		                       PUBLIC_KEY_ENCODING_SIZE + PUBLIC_EXPONENT_LENGTH_SIZE + 
		                       publicExponent.length + TERMINATOR_SIZE + 
		                       ((null != authenticationData) ? authenticationData.length : 0)];
		
		// Each write returns the next offset. Example: standard format with a 3-byte exponent and
		// no authentication data gives 1 + 4 + 2 + 2 + 4 + 3 + 1 = 17 bytes.
		int pos = 0;
		pos = writeIntegerToByteArray(modeFlag, MODE_FLAG_SIZE, pos, data);
		pos = writeIntegerToByteArray(keyLength, KEY_LENGTH_SIZE, pos, data);
		pos = writeIntegerToByteArray(privateKeyOutputFormat, PRIVATE_KEY_OUTPUT_SIZE, pos, data);
		// The key type is copied as a raw byte, while the variant goes through
		// writeIntegerToByteArray like the other numeric fields; the array size above counts both
		// only when the key type is set.
		if (keyType != KEY_TYPE_NOT_SET) {
			data[pos] = keyType;
			pos++;
			pos = writeIntegerToByteArray(keyVarient, KEY_VARIANT_SIZE, pos, data);
		}
		pos = writeIntegerToByteArray(PUBLIC_KEY_ENCODING, PUBLIC_KEY_ENCODING_SIZE, pos, data);
		// The exponent length is given in bits, so a 3-byte exponent is written as 24 across four
		// positions.
		pos = writeIntegerToByteArray(publicExponent.length*8, PUBLIC_EXPONENT_LENGTH_SIZE, pos, data);
		System.arraycopy(publicExponent, 0, data, pos, publicExponent.length);
		pos += publicExponent.length;
		data[pos] = TERMINATOR;
		pos++;
		// The authentication data follows the terminator with no length prefix, so it must be the
		// last field.
		if (null != authenticationData) {
			System.arraycopy(authenticationData, 0, data, pos, authenticationData.length);
		}
		return data;
	}

	@Override
	protected void setData(byte[] data) {
	}

	@Override
	public String getStatusCodeDescription(int statusCode) {
		switch(statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}

}
