/*
 * Base for replies whose ALU data is kept whole and handed to subclasses through getResultantData.
 */
package com.evvalio.hsm;

public abstract class HsmSCDGMAGSingleDataResponse extends HsmSCDGMultosALUGeneratorResponse {
	
	private byte[] data;

	public HsmSCDGMAGSingleDataResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	@Override
	protected byte[] getResponse()
	{
		return null;
	}

	byte[] getResultantData(){
		return data;
	}
	
	@Override
	void setMultosALUData(byte[] data) {
		// Keeps the given array reference as it is.
		this.data = data;
	}

}
