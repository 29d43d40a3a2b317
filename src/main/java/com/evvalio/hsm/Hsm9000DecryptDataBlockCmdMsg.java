package com.evvalio.hsm;

import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * Thales HSM command message to decrypt a block of data as opposed to a stream of data.
 * 
 */
public class Hsm9000DecryptDataBlockCmdMsg extends Hsm9000MsgEncryptionCmdMsg {

	private static final long serialVersionUID = 6840342223350688309L;

	private static final String MSG_HEADER = "dcrD";
	private static final String CMD_CODE = "M2";
	
	public Hsm9000DecryptDataBlockCmdMsg(byte[] image, ProtectedKey key,
			CipherMode mode, byte[] iv) throws SecureCryptoException {
		// The body layout comes from the superclass. This class differs from the encrypt variant
		// only in header and command code.
		super(MSG_HEADER, CMD_CODE, image, key, iv, mode);
	}
}
