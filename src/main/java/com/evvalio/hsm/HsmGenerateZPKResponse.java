/*
 * Splits a reply payload into a key under the ZMK, an equal-length key under the LMK and a check
 * value, choosing the field widths from the payload's total length; getResponse returns null, so
 * only the parsed getters carry data.
 */
package com.evvalio.hsm;

public class HsmGenerateZPKResponse extends HsmResponseMessage {

	private byte[] zpkUnderZMK;
	private byte[] zpkUnderLMK;
	private byte[] checkValue;

	public HsmGenerateZPKResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	@Override
	protected byte[] getResponse() {
		return null;
	}


	@Override
	protected void setData(byte[] data) throws HsmException {
		int zpkLength = 0;
		int cvLength = 0;
		// The length is two equal key fields plus a check value, for example 82 = 33 + 33 + 16;
		// any length not listed leaves zpkLength at 0.
		switch (data.length) {
		case 38:
			zpkLength = 16;
			cvLength = 6;
			break;
		case 48:
			zpkLength = 16;
			cvLength = 16;
			break;
		case 72:
			zpkLength = 33;
			cvLength = 6;
			break;
		case 82:
			zpkLength = 33;
			cvLength = 16;
			break;
		case 104:
			zpkLength = 49;
			cvLength = 6;
			break;
		case 114:
			zpkLength = 49;
			cvLength = 16;
			break;
		}
		// Unrecognised lengths skip parsing entirely, so all three getters return null.
		if (zpkLength != 0) {
			this.zpkUnderZMK = new byte[zpkLength];
			this.zpkUnderLMK = new byte[zpkLength];
			this.checkValue = new byte[cvLength];
			int pos = 0;
			System.arraycopy(data, pos, this.zpkUnderZMK, 0, zpkLength);
			pos += zpkLength;
			System.arraycopy(data, pos, this.zpkUnderLMK, 0, zpkLength);
			pos += zpkLength;
			System.arraycopy(data, pos, this.checkValue, 0, cvLength);
		}
	}

	public byte[] getZPKUnderZMK() {
		return this.zpkUnderZMK;
	}

	public byte[] getZPKUnderLMK() {
		return this.zpkUnderLMK;
	}

	public byte[] getCheckValue() {
		return this.checkValue;
	}

	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmGenerateZPKResponse\n");
		return strBuff.toString();
	}

}
