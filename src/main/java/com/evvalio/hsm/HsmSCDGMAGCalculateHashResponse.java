/*
 * Reads the hash from the HSM reply: a two-byte big-endian length, then that many hash bytes.
 */
package com.evvalio.hsm;

public class HsmSCDGMAGCalculateHashResponse extends
		HsmSCDGMultosALUGeneratorResponse {
	
	private byte[] hash;

	public HsmSCDGMAGCalculateHashResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	@Override
	protected byte[] getResponse() {
		return null;
	}

	@Override
	void setMultosALUData(byte[] data) throws HsmException {
		int dataLength;
		
		// Null data, or data of two bytes or fewer, throws; a prefix of 0x00 0x14 followed by 20
		// bytes yields a 20-byte hash.
		if(data != null && data.length > 2) {
			dataLength = (data[0] & 0xFF) << 8;
			dataLength = dataLength | (data[1] & 0xFF);
			hash = new byte[dataLength];
			System.arraycopy(data, 2, hash, 0, dataLength);
		}
		else {
			throw new HsmException("Invalid data for Multos ALU generator calculate hash response");
		}
	}
	
	public byte[] getHash() {
		return hash;
	}

}
