/*
 * Reads the encrypted data from the HSM reply: a two-byte big-endian length, then that many bytes.
 */
package com.evvalio.hsm;

public class HsmSCDGMAGEncryptDataResponse extends HsmSCDGMultosALUGeneratorResponse {
	
	private byte[] encryptedData;

	public HsmSCDGMAGEncryptDataResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	@Override
	protected byte[] getResponse() {
		return null;
	}

	@Override
	void setMultosALUData(byte[] data) throws HsmException {
		int dataLength;
		
		// Null data, or data of two bytes or fewer, throws; a prefix of 0x00 0x10 yields a 16-byte
		// result.
		if(data != null && data.length > 2) {
			dataLength = (data[0] & 0xFF) << 8;
			dataLength = dataLength | (data[1] & 0xFF);
			encryptedData = new byte[dataLength];
			System.arraycopy(data, 2, encryptedData, 0, dataLength);
		}
		else {
			throw new HsmException("Invalid data for Multos ALU generator encrypt data response");
		}
	}
	
	public byte[] getEncryptedData() {
		return encryptedData;
	}

}
