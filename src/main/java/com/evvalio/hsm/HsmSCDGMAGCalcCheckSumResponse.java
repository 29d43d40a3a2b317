package com.evvalio.hsm;

/**
 * Response to HsmSCDGMAGCalcCheckSumCommand.
 */
public class HsmSCDGMAGCalcCheckSumResponse extends HsmSCDGMAGSingleDataResponse {

	public HsmSCDGMAGCalcCheckSumResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * Gets the check sum.
	 * @return The check sum.
	 */
	public byte[] getCheckSum() {
		// The check sum is the resultant data exactly as held by the base response.
		return getResultantData();
	}
}
