package com.evvalio.hsm;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;

/**
 * Generates a digital signature on a message using the specified signature algorithm.
 */
public abstract class HsmGenerateSignature extends HsmCommandMessage {

	//////////////////////////////
	// Message structure
	//////////////////////////////
	
	/**
	 * The short FS header identifying this message.
	 */
	private static final String CMD_HEADER = "gSig";
	
	/**
	 * Size of the hash ID field.
	 */
	private static final int HASH_ID_SIZE = 2;
	
	/**
	 * Size of the signature ID field.
	 */
	private static final int SIG_ID_SIZE = 2;
	
	/**
	 * Size of the pad mode field.
	 */
	private static final int PAD_MODE_SIZE = 2;
	
	/**
	 * Size of the data length field.
	 */
	private static final int DATA_LENGTH_SIZE = 4;
	
	/**
	 * Size of the secret key flag field.
	 */
	private static final int SECRET_KEY_FLAG_SIZE = 2;
	
	/**
	 * Size of the secret key length field.
	 */
	private static final int SECRET_KEY_LENGTH_SIZE = 4;
	
	/**
	 * The delimiter between the msg data and the secret key flag.
	 */
	private static final int DELIMITER_SIZE = 1;
	
	//////////////////////////////
	// Field names
	//////////////////////////////
	
	/**
	 * The secret key flag.
	 */
	final private int secretKeyFlag;
	
	/**
	 * The identifier of the hash algorithm to be used to hash the message data before signing.
	 */
	private int hashID;
	
	/**
	 * The identifier of the signature algorithm to be used to sign the message data (or hash).
	 */
	private int signatureID;
	
	/**
	 * The identifier of the padding mode to be used for signing or verifying the message data (or hash).
	 */
	private int padModeID;
	
	/**
	 * The message data.
	 */
	private byte[] msgData;
	
	/**
	 * Creates this HsmGenerateSignature message.
	 * 
	 * @param secretKeyFlag The secret key flag.
	 * @param hashID The identifier of the hash algorithm to be used to hash the message data before signing.
	 * @param padModeID The identifier of the padding mode to be used for signing or verifying the message data (or hash).
	 * @param msgData The message data.
	 */
	protected HsmGenerateSignature(int secretKeyFlag, int hashID, int padModeID, byte[] msgData) {
		super(CMD_HEADER, HsmMessageTypes.GENERATE_SIGNATURE_COMMAND_VALUE);
		
		this.secretKeyFlag = secretKeyFlag;
		this.hashID = hashID;
		this.msgData = msgData;
		this.padModeID = padModeID;
		// The signature identifier is always 1 for messages built here, so callers choose only the
		// hash, the pad mode and the key flag.
		this.signatureID = 1;
	}
	
	/**
	 * Used by the message factory to construct.
	 */
	protected HsmGenerateSignature(byte[] msg) throws HsmException {
		super(msg);
		// Factory-built messages get -1 as an unset key flag, because the final field must be
		// assigned in every constructor.
		secretKeyFlag = -1;
	}
	
	/**
	 * Returns the data block for a HsmGenerateSignature command.
	 * 
	 * @param secretKey The user key, or null if none is sent.
	 * @return the data.
	 */
	protected byte[] getGenSigCmdData(byte[] secretKey) {
		// The size is the fixed fields (2+2+2+4+1+2 = 13 bytes) plus the message data, plus 4 and
		// the key length when a key is sent. For example, 20 data bytes and no key give 33 bytes.
		byte[] data = new byte[HASH_ID_SIZE + SIG_ID_SIZE + PAD_MODE_SIZE + DATA_LENGTH_SIZE + msgData.length + DELIMITER_SIZE
		                       + SECRET_KEY_FLAG_SIZE + (secretKey != null ? (SECRET_KEY_LENGTH_SIZE + secretKey.length) : 0)];
		int pos = 0;
		
		pos = writeIntegerToByteArray(hashID, HASH_ID_SIZE, pos, data);
		pos = writeIntegerToByteArray(signatureID, SIG_ID_SIZE, pos, data);
		pos = writeIntegerToByteArray(padModeID, PAD_MODE_SIZE, pos, data);
		// The data length goes in a 4-byte field, so the message data must fit within that width.
		pos = writeIntegerToByteArray(msgData.length, DATA_LENGTH_SIZE, pos, data);
		
		System.arraycopy(msgData, 0, data, pos, msgData.length);
		pos += msgData.length;
		
		// Separates the variable-length message data from the secret key flag that follows it.
		data[pos++] = 0x3B; //;
		pos = writeIntegerToByteArray(secretKeyFlag, SECRET_KEY_FLAG_SIZE, pos, data);
		
		// Without a secret key, both the key length and key fields are omitted, which matches the
		// size computed above.
		if(secretKey != null) {
			pos = writeIntegerToByteArray(secretKey.length, SECRET_KEY_LENGTH_SIZE, pos, data);
			System.arraycopy(secretKey, 0, data, pos, secretKey.length);
		}
		
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) throws HsmException {
		
	}

	/**
	 * {@inheritDoc}
	 */
	public String getStatusCodeDescription(int statusCode) {
		// These status codes are specific to this command. Any other code falls back to the PS9000
		// standard descriptions.
		switch(statusCode) {
		case 3:		return "Invalid private key type";
		case 4:		return "Invalid private key flag";
		case 5:		return "Invalid hash identifier";
		case 6:		return "Invalid signature identifier";
		case 7:		return "Invalid pad mode identifier";
		case 71:	return "Algorithm not licensed";
		case 116:	return "Invalid digest info syntax (no-hash mode only)";
		case 118:	return "Hash length error";
		case 120:	return "Private key length error";
		case 128:	return "Message length error";
		case 133:	return "Invalid OAEP Mask Generation Function";
		case 134:	return "Invalid OAEP MGF Hash Function";
		case 135:	return "OAEP Parameter Error";
		case 136:	return "OAEP Error";
		default:
			return PS9000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
