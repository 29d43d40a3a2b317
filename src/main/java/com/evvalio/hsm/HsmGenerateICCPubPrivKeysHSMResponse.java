/*
 * Decodes private key data that arrives as a 4-character decimal length followed by the enciphered
 * key bytes, the form produced for standard or alternate HSM output, while the parent class
 * handles the public key and MAC. getEncipheredPrivateKey returns null until this parsing has
 * succeeded.
 */
package com.evvalio.hsm;

public class HsmGenerateICCPubPrivKeysHSMResponse extends HsmGenerateICCPubPrivKeysResponse {

	private byte[] privateKey;
	private static final int PRIVATE_KEY_LENGTH_SIZE = 4;
	
	public HsmGenerateICCPubPrivKeysHSMResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	@Override
	void setPrivateKeyData(byte[] privateKeyData) throws HsmException {
		if (null == privateKeyData || privateKeyData.length <= PRIVATE_KEY_LENGTH_SIZE) {
			throw new HsmException("Invalid private key data length");
		}
		
		byte[] privateKeyLengthBytes = new byte[PRIVATE_KEY_LENGTH_SIZE];
		System.arraycopy(privateKeyData, 0, privateKeyLengthBytes, 0, PRIVATE_KEY_LENGTH_SIZE);
		// Example: "0344" followed by exactly 344 bytes is accepted, and any other count is
		// rejected; a non-digit prefix throws NumberFormatException, which the parent's setData
		// reports as an HsmException.
		int keyLength = Integer.parseInt(new String(privateKeyLengthBytes));
		if (keyLength != privateKeyData.length - PRIVATE_KEY_LENGTH_SIZE) {
			throw new HsmException("Private key data does not match length expected");
		}
		
		this.privateKey = new byte[keyLength];
		System.arraycopy(privateKeyData, PRIVATE_KEY_LENGTH_SIZE, privateKey, 0, keyLength);
	}
	
	public byte[] getEncipheredPrivateKey() {
		return privateKey;
	}

}
