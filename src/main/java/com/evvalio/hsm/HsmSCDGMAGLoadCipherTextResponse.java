/*
 * This reply is read like a plain text load reply: getNumberBytesLoaded decodes a two-byte count.
 */
package com.evvalio.hsm;

/**
 * Response for HsmSCDGMAGLoadCipherTextCommand 
 *
 */
public class HsmSCDGMAGLoadCipherTextResponse extends HsmSCDGMAGLoadPlainTextResponse {

	public HsmSCDGMAGLoadCipherTextResponse(byte[] msg) throws HsmException {
		super(msg);
	}

}
