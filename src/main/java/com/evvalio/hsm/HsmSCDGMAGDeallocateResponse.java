/*
 * The deallocate reply carries no data, and the empty response base ignores it.
 */
package com.evvalio.hsm;

public class HsmSCDGMAGDeallocateResponse extends HsmSCDGMAGEmptyResponse {

	public HsmSCDGMAGDeallocateResponse(byte[] msg) throws HsmException {
		super(msg);
	}

}
