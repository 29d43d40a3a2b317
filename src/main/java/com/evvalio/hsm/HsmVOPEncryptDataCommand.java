package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Validation and layout come from HsmVOPEncDecCommand: mode 0 or 1, variant 1..9, a supported LMK
 * pair, a 16- or 32-character key, and clear data of at most 992 bytes.
 */
public class HsmVOPEncryptDataCommand extends HsmVOPEncDecCommand {
	public HsmVOPEncryptDataCommand(String msgHdr, int encryptMode, int keyVariant, int lmkPair,
			byte[] key, byte[] iv, byte[] clearData) throws HsmException {
		super(msgHdr, HsmMessageTypes.VOP_ENCRYPT_DATA_COMMAND, encryptMode, keyVariant, lmkPair, key, iv, clearData);
	}
	
	/**
	 * Built from a received message, this instance has no parameters set, so its getData cannot be
	 * used.
	 */
	public HsmVOPEncryptDataCommand(byte[] msg) throws HsmException {
		super(msg);
	}

	/**
	 * Converts the input parameter of statusCode to the string version of the associated message
	 * returned by the hsm
	 *
	 * @param statusCode The int value of the possible status messages returned by the hsm
	 * @return statusCode The string version of the message returned by the hsm 
	 */
	public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
