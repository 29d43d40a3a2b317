package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Parameter checks and the request layout come from HsmVOPImpExCommand. This class supplies only
 * the command code.
 */
public class HsmVOPExportKeyCommand extends HsmVOPImpExCommand {
	public HsmVOPExportKeyCommand(String msgHdr, int encryptMode, byte[] kek, byte[] iv, byte[] userKey, byte userKeyType, int keyVariant) throws HsmException {
		super(msgHdr, HsmMessageTypes.VOP_EXPORT_KEY_COMMAND, encryptMode, kek, iv, userKey, userKeyType, keyVariant);
	}

	/**
	 * Converts the input parameter of statusCode to the string version of the associated message
	 * returned by the hsm
	 *
	 * @param statusCode The int value of the possible status messages returned by the hsm
	 * @return statusCode The string version of the message returned by the hsm 
	 */
	public String getStatusCodeDescription(int statusCode) {
		// Every status code falls through to the shared table.
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
