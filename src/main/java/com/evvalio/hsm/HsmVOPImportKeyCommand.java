/*
 * Key-import command that adds only its command code to the shared base, which validates the
 * arguments and builds the payload.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmVOPImportKeyCommand extends HsmVOPImpExCommand {
	
	/**
	 * decryptMode goes through the base's IV check, so an IV is rejected unless it equals
	 * CBC_MODE.
	 */
	public HsmVOPImportKeyCommand(String msgHdr, int decryptMode, byte[] kek, byte[] iv, byte[] userKey, byte userKeyType, int keyVariant) throws HsmException {
		// decryptMode fills the encipherment mode field.
		super(msgHdr, HsmMessageTypes.VOP_IMPORT_KEY_COMMAND, decryptMode, kek, iv, userKey, userKeyType, keyVariant); // "ZA"
	}	
	
    public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
    }	
}
