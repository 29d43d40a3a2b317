/*
 * Holds the reply to a generate-BDK command: setData keeps the whole body as the BDK bytes without
 * checking its size, and toString prints them as text, or "NO BDK" when nothing was set.
 */
package com.evvalio.hsm;

public class HsmGenerateBDKResponse extends HsmResponseMessage {

	private byte[] bdk;

	public HsmGenerateBDKResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	public byte[] getBDK() {
		return bdk;
	}

	@Override
	protected void setData(byte[] data) {
		bdk = data;
	}

	@Override
	protected byte[] getResponse() {
		return null;
	}

	@Override
	public String toString() {

		StringBuilder strBuffer = new StringBuilder();
		strBuffer.append("HsmGenerateBDKResponse\n");
		strBuffer.append("BDK: ");
		if (bdk != null) {
			strBuffer.append(new String(bdk));
		} else {
			strBuffer.append("NO BDK");
		}
		strBuffer.append('\n');

		return strBuffer.toString();
	}

}
