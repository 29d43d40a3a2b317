/*
 * Builds the request payload for an HSM command that generates an ICC RSA key pair. The
 * constructor stores every field and rejects the KEK encryption key choice. setAuthenticationData,
 * if called before getData, adds bytes after the terminator. getData first works out which
 * optional fields are present, sizes the array to match, then writes the fields in a fixed order.
 * getPrivateKeyOutputFormat returns the format that the response class below takes as its parsing
 * argument, and status codes are described through RG7000StandardErrorMessages.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * 
 * <b>Generate ICC Public-Private Key Pair</b><br/>
 * <br/>
 * Builds the command data: mode flag, key length, private key output format,
 * the optional encryption key, padding mode, encryption mode, IV and length bytes,
 * the public key encoding, the public exponent length (in bits) and the public exponent,
 * followed by a terminator and optional authentication data.
 */
public class NewHsmGenerateICCPubPrivKeysCommand extends HsmCommandMessage {
	/**
	 * Mode flag values, written by getData into the one-byte mode field.
	 */
	public final static byte STRONG_PRIMES_Q_GR_P = 0;
	public final static byte NON_STRONG_PRIMES_Q_GR_P = 1;
	public final static byte STRONG_PRIMES_P_GR_Q = 2;
	public final static byte NON_STRONG_PRIMES_P_GR_Q = 3;
	/**
	 * Private key output formats. The response parser uses the same numbers: it reads a private
	 * key block for 1, 2, 4 and 5, and CRT components for 3.
	 */
	public final static byte STANDARD_HSM_FORMAT = 1;
	public final static byte MCPA_FORMAT = 2;
	public final static byte CHINESE_REMAINDER_THEOREM_COMPONENT_FORMAT = 3;
	public final static byte EXP_AND_MOD_FORMAT = 4;
	public final static byte PKCS1_FORMAT = 5;
	/**
	 * The zero values of encryptionKey and paddingMode mean that byte is left out of the payload.
	 * The character codes are written as they are.
	 */
	public final static byte NULL_ENCRYPTION_KEY = 0;
	public final static byte LMK_ENCRYPTION_KEY = 'L';
	public final static byte KEK_ENCRYPTION_KEY = 'M';
	public final static byte NULL_PADDING_MODE = 0;
	public final static byte ZERO_PADDING_MODE = '0';
	public final static byte EIGHTY_ZERO_PADDING_MODE = '1';
	public final static byte ECB_MODE = '0';
	public final static byte CBC_MODE = '1';
	public final static byte DER_ENCODING_ASN1_FORMAT = 1;

	/**
	 * Closes the public exponent and comes before any authentication data.
	 */
	private static final byte TERMINATOR = ';';
	
	/**
	 * Field widths in bytes within the payload built by getData.
	 */
	private static final int MODE_FLAG_SIZE = 1;
	private static final int KEY_LENGTH_SIZE = 4;
	private static final int LENGTH_SIZE = 1;
	private static final int PRIVATE_KEY_OUTPUT_FORMAT_SIZE = 2;
	private static final int PUBLIC_KEY_ENCODING_SIZE = 2;
	private static final int PUBLIC_EXPONENT_LENGTH_SIZE = 4;
	/**
	 * getData copies exactly this many bytes from iv, so a non-null iv must hold at least 8.
	 */
	private static final int IV_SIZE = 8;
	private static final int TERMINATOR_SIZE = 1;

	private byte modeFlag;
	private int keyLength;
	private byte privateKeyOutputFormat;
	private byte encryptionKey;
	private byte paddingMode;
	private byte encryptionMode;
	private byte[] iv;
	private byte lengthBytes;
	private byte publicKeyEncoding;
	private byte[] publicExponent;
	private byte[] authenticationData;
	private byte[] messageTrailer;

	/**
	 * iv may be null to leave the IV out. publicExponent must not be null, since getData reads its
	 * length.
	 */
	public NewHsmGenerateICCPubPrivKeysCommand(String msgHdr, byte modeFlag, int keyLength, byte privateKeyOutputFormat,
	                                        byte encryptionKey, byte paddingMode, byte encryptionMode, byte[] iv, 
	                                        byte lengthBytes, byte publicKeyEncoding, byte[] publicExponent) throws HsmException {
		super(msgHdr, HsmMessageTypes.GENERATE_ICC_PUB_PRIV_KEYSET_COMMAND_VALUE);
		// The check runs before any field is stored, so no command object exists with the KEK
		// choice.
		if (encryptionKey == KEK_ENCRYPTION_KEY) throw new HsmException("KEK not yet supported by NewHsmGenerateICCPubPrivKeysCommand");
		this.modeFlag = modeFlag;
		this.keyLength = keyLength;
		this.privateKeyOutputFormat = privateKeyOutputFormat;
		this.encryptionKey = encryptionKey;
		this.paddingMode = paddingMode;
		this.encryptionMode = encryptionMode;
		this.iv = iv;
		this.lengthBytes = lengthBytes;
		this.publicKeyEncoding = publicKeyEncoding;
		this.publicExponent = publicExponent;
	}

	/**
	 * Null, the default, leaves authentication data out. Otherwise these bytes go after the
	 * terminator.
	 */
	public void setAuthenticationData(byte[] messageAuthentication) {
		this.authenticationData=messageAuthentication;
	}
	
	/**
	 * Worked size: format STANDARD_HSM_FORMAT, no encryption key, no padding, null iv, a 3-byte
	 * exponent and no authentication data give 1+4+2+2+4+3+1 = 17 bytes.
	 */
	protected byte[] getData() {
		boolean haveEncryptionKey = encryptionKey != NULL_ENCRYPTION_KEY;
		boolean havePaddingMode = paddingMode != NULL_PADDING_MODE;
		// The encryption mode byte is sent with EXP_AND_MOD_FORMAT or with any encryption key,
		// even when no padding mode is set.
		boolean haveEncryptionMode = ((privateKeyOutputFormat == EXP_AND_MOD_FORMAT) || encryptionKey != NULL_ENCRYPTION_KEY);
		boolean haveIV = iv != null;
		// The length byte is sent only for EXP_AND_MOD_FORMAT.
		boolean haveLengthBytes = privateKeyOutputFormat == EXP_AND_MOD_FORMAT;
		boolean haveAuthenticationData = authenticationData != null;
		// The size sums exactly the fields written below, so pos ends at data.length. Any new
		// field must be added both here and in the writes.
		byte[] data = new byte[MODE_FLAG_SIZE + KEY_LENGTH_SIZE + PRIVATE_KEY_OUTPUT_FORMAT_SIZE +
				(haveEncryptionKey?1:0) + (havePaddingMode?1:0) + (haveEncryptionMode?1:0) +
				(haveIV?IV_SIZE:0) + (haveLengthBytes?LENGTH_SIZE:0) +
				PUBLIC_KEY_ENCODING_SIZE + PUBLIC_EXPONENT_LENGTH_SIZE + publicExponent.length + TERMINATOR_SIZE +
				(haveAuthenticationData?authenticationData.length:0)];
		int pos = 0;
		// build up message
		pos = writeIntegerToByteArray(modeFlag, MODE_FLAG_SIZE, pos, data);
		pos = writeIntegerToByteArray(keyLength, KEY_LENGTH_SIZE, pos, data);
		pos = writeIntegerToByteArray(privateKeyOutputFormat, PRIVATE_KEY_OUTPUT_FORMAT_SIZE, pos, data);
		if (haveEncryptionKey) {
			// Single-byte fields are stored raw, not through writeIntegerToByteArray.
			data[pos++] = encryptionKey;
		}
		if (havePaddingMode) {
			data[pos++] = paddingMode;
		}
		if (haveEncryptionMode) {
			data[pos++] = encryptionMode;
		}
		if (haveIV) {
			System.arraycopy(iv,0,data,pos,IV_SIZE);
			pos+=IV_SIZE;
		}
		if (haveLengthBytes) {
			pos = writeIntegerToByteArray(lengthBytes, LENGTH_SIZE, pos, data);
		}
		pos = writeIntegerToByteArray(publicKeyEncoding, PUBLIC_KEY_ENCODING_SIZE, pos, data);
		// The exponent length is given in bits, so a 3-byte exponent is sent as 24.
		pos = writeIntegerToByteArray(publicExponent.length * 8, PUBLIC_EXPONENT_LENGTH_SIZE, pos, data);
		System.arraycopy(publicExponent,0,data,pos,publicExponent.length);
		pos+=publicExponent.length;
		data[pos++] = TERMINATOR;
		if (haveAuthenticationData) {
			System.arraycopy(authenticationData,0,data,pos,authenticationData.length);
			pos+=authenticationData.length;
		}
		return data;
	}

	/**
	 * Left empty because this command is only built, never parsed back from bytes.
	 */
	protected void setData(byte[] data) {
		// not used
	}
	
	public byte getPrivateKeyOutputFormat() {
		return privateKeyOutputFormat;
	}
	
	/**
	 * Every code falls to the default and gets the shared standard error description.
	 */
	public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default: return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
