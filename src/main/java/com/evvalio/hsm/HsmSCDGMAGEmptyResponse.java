package com.evvalio.hsm;

/**
 * Base empty response - no data sent back from/to HSM for command
 *
 */
public abstract class HsmSCDGMAGEmptyResponse extends HsmSCDGMultosALUGeneratorResponse {

	public HsmSCDGMAGEmptyResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	@Override
	protected byte[] getResponse() {
		return null;
	}

	/**
	 * Any data passed in is ignored and no field is set.
	 */
	@Override
	void setMultosALUData(byte[] data) {
	}

}
