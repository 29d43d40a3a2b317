/*
 * Builds a generate-BDK command whose optional body carries three one-byte settings: ZMK key
 * scheme, LMK key scheme and key check value type, each set through its setter before the body is
 * requested. getData returns null when none was set, and otherwise a 4-byte block that starts with
 * a semicolon.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmGenerateBDKMessage extends HsmCommandMessage {

	private byte keySchemeZMK;
	private byte keySchemeLMK;
	private byte keyCVType;

	public HsmGenerateBDKMessage(String msgHdr) {
		super(msgHdr, HsmMessageTypes.GENERATE_BDK_KEY_COMMAND_VALUE);
	}

	public void setZMKKeyScheme(byte scheme) {
		this.keySchemeZMK = scheme;
	}

	public void setLMKKeyScheme(byte scheme) {
		this.keySchemeLMK = scheme;
	}

	public void setKeyCVType(byte keyCV) {
		this.keyCVType = keyCV;
	}

	@Override
	protected void setData(byte[] data) {
		// NO data on response
	}

	@Override
	protected byte[] getData() {

		byte[] data = null;
		// Zero means not set for each field, so a body is produced only when at least one setting
		// is non-zero.
		if (keySchemeZMK != 0 || keySchemeLMK != 0 || keyCVType != 0) {

			data = new byte[4];

			data[0] = (byte) ';';

			// Unset fields are filled with the character '0'; for example, setting only the LMK
			// scheme to 'U' gives ";0U0".
			if (keySchemeZMK == 0) {
				data[1] = 0x30;
			} else {
				data[1] = keySchemeZMK;
			}

			if (keySchemeLMK == 0) {
				data[2] = 0x30;
			} else {
				data[2] = keySchemeLMK;
			}

			if (keyCVType == 0) {
				data[3] = 0x30;
			} else {
				data[3] = keyCVType;
			}

		}
		return data;
	}

	@Override
	public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default:
			// Every status code falls through to the shared standard descriptions.
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}

}
