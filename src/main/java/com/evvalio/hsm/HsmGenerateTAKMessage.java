package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Generate a TAK under both TMK and LMK and return the values
 */
public class HsmGenerateTAKMessage extends HsmCommandMessage {

	/**
	 * The TMK to encrypt the TAK under.
	 */
	private byte[] encryptedTMK;
	
	/**
	 * Key scheme to use when formatting the key under ZMK
	 */
	private byte keySchemeZMK;
	
	/**
	 * Key scheme to use when formatting the key under LMK
	 */
	private byte keySchemeLMK;
	
	/**
	 * Key Check type
	 */
	private byte keyCVType;
	
	/**
	 * 
	 * @param msgHdr the message header
	 * @param tmk TMK under LMK
	 */
	public HsmGenerateTAKMessage(String msgHdr, byte[] tmk) {
		super(msgHdr, HsmMessageTypes.GENERATE_TAK_KEY_COMMAND_VALUE);
		encryptedTMK = tmk;
	}
	
	public void setZMKKeyScheme(byte scheme) {
		keySchemeZMK = scheme;
	}
	
	public void setLMKKeyScheme(byte scheme) {
		keySchemeLMK = scheme;
	}
	
	public void setKeyCVType(byte keyCV) {
		keyCVType = keyCV;
	}
		
	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) {
	
	}

	/**
	 * {@inheritDoc}
	 */
	protected byte[] getData() {
		// The 4-byte block (';' then ZMK scheme, LMK scheme and check value type) is added only
		// when at least one option is non-zero. Otherwise the body is just the TMK.
		byte[] data = new byte[encryptedTMK.length + (keySchemeZMK == 0 && keySchemeLMK == 0 && keyCVType == 0 ? 0 : 4)];
		System.arraycopy(encryptedTMK, 0, data, 0, encryptedTMK.length);
		
		if(keySchemeZMK != 0 || keySchemeLMK != 0 || keyCVType != 0) {
			int pos = encryptedTMK.length;
			data[pos] = 0x3b;
			
			// An unset option is sent as the character '0', so each field keeps its position when
			// another option is set.
			if(keySchemeZMK == 0) {
				data[pos + 1] = 0x30;
			} else {
				data[pos + 1] = keySchemeZMK;
			}
			
			if(keySchemeLMK == 0) {
				data[pos + 2] = 0x30;
			} else {
				data[pos + 2] = keySchemeLMK;
			}
			
			if(keyCVType == 0) {
				data[pos + 3] = 0x30;
			} else {
				data[pos + 3] = keyCVType;
			}
		}
		
		return data;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
	
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
