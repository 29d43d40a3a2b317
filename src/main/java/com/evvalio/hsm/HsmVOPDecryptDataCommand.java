package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * All parameter checks and the request layout come from HsmVOPEncDecCommand, so encryptedData has
 * the same 992-byte limit as clear data.
 */
public class HsmVOPDecryptDataCommand extends HsmVOPEncDecCommand {
	public HsmVOPDecryptDataCommand(String msgHdr, int decryptMode, int keyVarient, int lmkPair, byte[] key, byte[] iv, byte[] encryptedData) throws HsmException {
		super(msgHdr, HsmMessageTypes.VOP_DECRYPT_DATA_COMMAND, decryptMode, keyVarient, lmkPair, key, iv, encryptedData);
	}

	/**
	 * Converts the input parameter of statusCode to the string version of the associated message
	 * returned by the hsm
	 *
	 * @param statusCode The int value of the possible status messages returned by the hsm
	 * @return statusCode The string version of the message returned by the hsm 
	 */
	public String getStatusCodeDescription(int statusCode) {
		// Every status code falls through to the shared table. A case added here would override
		// the description for this command only.
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
