/*
 * Shared base for replies that carry only a key check value. One constructor copies the header and
 * trailer from the command being answered and takes the response type from the caller; the other
 * parses a raw message. setData accepts only 16- or 6-byte check values, and getResponse returns
 * the same bytes unchanged.
 */
package com.evvalio.hsm;

public abstract class HsmGenerateKeyCVResponse extends HsmResponseMessage {
	
	private byte[] keyCV;

	public HsmGenerateKeyCVResponse(HsmCommandMessage message, int responseType, int errorCode, byte[] keyCV) {
		
		super(message.getMessageHeader(), responseType, errorCode, message.getMessageTrailer());
		this.keyCV = keyCV;
		
	}

	public HsmGenerateKeyCVResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	public byte[] getKeyCheckValue() {
		return keyCV;
	}

	@Override
	protected byte[] getResponse() throws HsmException {
		return keyCV;
	}

	byte[] getKeyCV() {
		return keyCV;
	}

	@Override
	protected void setData(byte[] data) throws HsmException {
		// The only accepted lengths are 16 and 6 bytes; a check value of any other length fails
		// before the field is changed.
		if(data.length != 16 && data.length != 6) {
			throw new HsmException("Invalid key check value");
		}
		keyCV = data;
	}

	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("Key CV: ").append(HsmMessage.genByteString(getKeyCV())).append("\n");
		return strBuff.toString();
	}


}
