/*
 * Shared base for the encrypt, decrypt and derive-key replies, holding one payload array. setData
 * or the command-based constructor fills it, and getResponse and getResultantData return it.
 */
package com.evvalio.hsm;

public abstract class HsmVOPEncDecResponse extends HsmResponseMessage {
	private byte[] data;

	public HsmVOPEncDecResponse(byte[] msg) throws HsmException {
		super(msg);
	}

    /**
     * Reuses the command's header and trailer so the built reply pairs with its request.
     */
    public HsmVOPEncDecResponse(HsmCommandMessage message, int messageType, int errorCode, byte[] data) {
        super(message.getMessageHeader(), messageType, errorCode, message.getMessageTrailer());

        this.data = data;
    }

	protected byte[] getResponse() {
		return data;
	}

	byte[] getResultantData() {
		return data;
	}

	protected void setData(byte[] data) throws HsmException {
		this.data = data;
	}

	/**
	 * Prints the subclass ID, then the payload labelled "key" when present.
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(getResponseID() + "\n");

		if (data != null) {
			strBuff.append("key: ").append(HsmMessage.genByteString(data)).append("\n");
		}

		return strBuff.toString();
	}

	abstract String getResponseID();
}
