/*
 * Key-import reply that exposes the key kept by the base class as the decrypted key.
 */
package com.evvalio.hsm;

public class HsmVOPImportKeyResponse extends HsmVOPImpExResponse {

    
	public HsmVOPImportKeyResponse(byte[] msg) throws HsmException {
		super(msg);
	}    

    public byte[] getDecryptedKey() {
    	return getKey();
    }
}
