/*
 * Holds the reply to the MULTOS asymmetric hash command: setData keeps the payload bytes as the
 * digest, and both getDigest and getResponse return it.
 */
package com.evvalio.hsm;

public class HsmMultosAsymmetricHashResponse extends HsmResponseMessage {
	private byte[] digest;
	
	public HsmMultosAsymmetricHashResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	public byte[] getDigest() {
		return this.digest;
	}

	@Override
	protected byte[] getResponse() throws HsmException {
		return this.digest;
	}

	@Override
	protected void setData(byte[] data) throws HsmException {
		this.digest = data;
	}

}
