package com.evvalio.hsm;

import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * Thales HSM command message to encrypt a block of data as opposed to a stream of data.
 * 
 */
public class Hsm9000EncryptDataBlockCmdMsg extends Hsm9000MsgEncryptionCmdMsg {

	private static final long serialVersionUID = -2264880371108240611L;
	
	private static final String MSG_HEADER = "encD";
	private static final String CMD_CODE = "M0";
	
	/**
	 * Construct an encryption message using the supplied parameters.
	 * 
	 * @param image The image data to encrypt.
	 * @param key The key to use for encryption.
	 * @param mode The cipher mode to use. 
	 * @param iv The initialisation vector to use.
	 * @throws SecureCryptoException
	 */
	public Hsm9000EncryptDataBlockCmdMsg(byte[] image, ProtectedKey key,
			CipherMode mode, byte[] iv) throws SecureCryptoException {
		// The body layout comes from the superclass. Only the header and command code set this
		// apart from decryption.
		super(MSG_HEADER, CMD_CODE, image, key, iv, mode);
	}
}
