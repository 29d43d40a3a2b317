/*
 * The move data reply carries no data, and the empty response base ignores it.
 */
package com.evvalio.hsm;

public class HsmSCDGMAGMoveDataResponse extends HsmSCDGMAGEmptyResponse {

	public HsmSCDGMAGMoveDataResponse(byte[] msg) throws HsmException {
		super(msg);
	}

}
