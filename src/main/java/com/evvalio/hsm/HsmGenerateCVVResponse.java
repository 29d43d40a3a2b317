/*
 * Holds a generated CVV: setData decodes the body as text in the platform default charset, and
 * getResponse encodes it back to bytes in the same way.
 */
package com.evvalio.hsm;

public class HsmGenerateCVVResponse extends HsmResponseMessage {
	
	private String cvv;
	
	public HsmGenerateCVVResponse(byte[] msg)  throws HsmException {
		super(msg);
	}

	@Override
	protected byte[] getResponse() {
		return cvv.getBytes();
	}

	@Override
	protected void setData(byte[] data)  throws HsmException {
		this.cvv = new String(data);
	}
	
	public String getCvv() {
		return cvv;
	}

	@Override
	public String toString() {		
		return String.format("HsmGenerateCVVResponse\nCVV: %s\n", cvv);
	}
	

}
