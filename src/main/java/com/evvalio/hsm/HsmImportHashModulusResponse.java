/*
 * Splits a reply payload into a public key and a trailing four-byte MAC; getResponse returns null,
 * so only the getters carry data.
 */
package com.evvalio.hsm;

/**
 * Response message from the import Hash Modulus command.
 *
 */
public class HsmImportHashModulusResponse extends HsmResponseMessage {
	
	private byte[] mac;
	private byte[] publicKey;

	private static final int MAC_SIZE = 4;

	public HsmImportHashModulusResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	@Override
	protected void setData(byte[] data) throws HsmException {
		// The data is the hash modulus followed by the MAC
		if (data == null || data.length <= MAC_SIZE)
			throw new HsmException("Invalid data length for MAC and Hash modulus");
		
		int pos = 0;
		// Everything before the last four bytes is the key, at least one byte given the check
		// above; for example, a 132-byte payload gives a 128-byte key at offset 0 and the MAC at
		// offset 128.
		int hashModulusSize = data.length - MAC_SIZE;

        this.publicKey = new byte[hashModulusSize];
        System.arraycopy(data, pos, publicKey, 0, hashModulusSize);
        
        pos = hashModulusSize;
        
        this.mac = new byte[MAC_SIZE];
        System.arraycopy(data, pos, mac, 0, MAC_SIZE);
	}
	
	public byte[] getMAC() {
		return this.mac;
	}
	
	public byte[] getPublicKey() {
		return this.publicKey;
	}

	@Override
	protected byte[] getResponse() {
		return null;
	}

}
