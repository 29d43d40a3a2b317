package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Command to recover authentication data from a signature. 
 */
public class HsmRecoverDataCommand extends HsmCommandMessage {
	/**
	 * Wire layout is the ID (2), the signature length (4), the signature, ';', the MAC (4), the
	 * public key, then optional authentication data.
	 */
	private int signatureID;
	private byte[] signature;
	private byte[] mac;
	private byte[] publicKey;
	private byte[] authenticationData;

	private static final int SIGNATURE_ID_SIZE = 2;
	private static final int SIGNATURE_LENGTH_SIZE = 4;
	private static final int MAC_SIZE = 4;
	private static final int DELIMITER_SIZE = 1;

	private static final byte DELIMITER = ';';
	
	/**
	 * Creates a new HsmRecoverDataCommand object.
	 * 
	 * @param msgHdr The message header.
	 * @param signatureID The signature ID.
	 * @param signature The signature.
	 * @param mac The public key MAC.
	 * @param publicKey The public key.
	 * @throws HsmException
	 */
	public HsmRecoverDataCommand(String msgHdr, int signatureID, byte[] signature, byte[] mac, byte[] publicKey) throws HsmException {
		super(msgHdr, HsmMessageTypes.RECOVER_DATA_COMMAND_VALUE);
		
		// The signature and public key may be empty but not null. The MAC must be exactly four
		// bytes.
		if (signature == null) {
			throw new HsmException("A signature must be supplied");
		}
		if (mac == null || mac.length != MAC_SIZE) {
			throw new HsmException("A public key MAC must be supplied");
		}
		if (publicKey == null) {
			throw new HsmException("A public key must be supplied");
		}

		this.signatureID = signatureID;
		this.signature = signature;
		this.mac = mac;
		this.publicKey = publicKey;
	}

	/**
	 * Creates a new HsmRecoverDataCommand object.
	 * 
	 * @param msgHdr The message header.
	 * @param signatureID The signature ID.
	 * @param signature The signature.
	 * @param mac The public key MAC.
	 * @param publicKey The public key.
	 * @param authenticationData The authentication data.
	 * @throws HsmException
	 */
	public HsmRecoverDataCommand(String msgHdr, int signatureID, byte[] signature, byte[] mac, byte[] publicKey, byte[] authenticationData) throws HsmException {
		this(msgHdr, signatureID, signature, mac, publicKey);
		
		// Null here simply omits the trailing authentication data.
		setAuthenticationData(authenticationData);
	}
	
	/**
	 * Sets the authentication data.
	 * @param authenticationData The authentication data.
	 */
	public void setAuthenticationData(byte[] authenticationData) {
		this.authenticationData = authenticationData;
	}
	
	/**
	 * Gets the data to be sent to the Hsm.
	 * @return The data to be sent to the Hsm.
	 */
	protected byte[] getData() {
		// Example: a 128-byte signature and a 140-byte key without authentication data give
		// 2+4+128+1+4+140 = 279 bytes.
		byte[] data = new byte[SIGNATURE_ID_SIZE + SIGNATURE_LENGTH_SIZE + signature.length + DELIMITER_SIZE + MAC_SIZE + publicKey.length + (authenticationData != null ? authenticationData.length : 0)];
		int pos = 0;
		
		// These calls rely on writeIntegerToByteArray returning the position just after the field
		// it writes.
		pos = writeIntegerToByteArray(signatureID, SIGNATURE_ID_SIZE, pos, data);		
		pos = writeIntegerToByteArray(signature.length, SIGNATURE_LENGTH_SIZE, pos, data);
		System.arraycopy(signature, 0, data, pos, signature.length);
		pos += signature.length;
		// The delimiter separates the variable-length signature from the fixed-size MAC.
		data[pos] = DELIMITER;
		
		pos += DELIMITER_SIZE;
		System.arraycopy(mac, 0, data, pos, MAC_SIZE);

		pos += MAC_SIZE;
		System.arraycopy(publicKey, 0, data, pos, publicKey.length);
		
		pos += publicKey.length;
		// Authentication data is appended with no length or delimiter, so it must be last.
		if (authenticationData != null) {
			System.arraycopy(authenticationData, 0, data, pos, authenticationData.length);
		}
		
		return data;
	}
	
	/**
	 * Sets the data.
	 * @param data The data to set.
	 */
	protected void setData(byte[] data) {
		// No data as this message forms the command 
	}

	public String getStatusCodeDescription(int statusCode) {
        switch (statusCode) {
        	default:
        		return RG7000StandardErrorMessages.getDescription(statusCode);
        }
	}
}
