/*
 * Parses the reply to the double ZPK command. The body must be exactly 48 bytes: the first 32
 * become the ZPK and the last 16 the key check value. A null body or any other length fails with
 * an HsmException before either field is set.
 */
package com.evvalio.hsm;

public class HsmGenerateDoubleZPKResponse extends HsmResponseMessage {

	private static final int ZPK_LENGTH = 32;
	private static final int KCV_LENGTH = 16;
	
	private byte[] zpk;
	private byte[] checkValue;

	public HsmGenerateDoubleZPKResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	@Override
	protected byte[] getResponse() throws HsmException {
		return null;
	}

	@Override
	protected void setData(byte[] data) throws HsmException {
		if (null == data || ZPK_LENGTH+KCV_LENGTH != data.length) {
			throw new HsmException("Invalid ZPK response");
		}
		
		int pos = 0;
		zpk = new byte[ZPK_LENGTH];
		System.arraycopy(data, pos, zpk, 0, ZPK_LENGTH);
		
		pos += ZPK_LENGTH;
		checkValue = new byte[KCV_LENGTH];
		System.arraycopy(data, pos, checkValue, 0, KCV_LENGTH);
	}

	public byte[] getZPK() {
		return zpk;
	}
	
	public byte[] getZPKCheckValue() {
		return checkValue;
	}

}
