/*
 * Export-key reply; getEncryptedKey returns whatever the inherited getKey holds.
 */
package com.evvalio.hsm;

public class HsmVOPExportKeyResponse extends HsmVOPImpExResponse {
	public HsmVOPExportKeyResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	public byte[] getEncryptedKey() {
		return getKey();
	}
}
