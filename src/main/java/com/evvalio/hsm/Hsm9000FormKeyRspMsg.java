package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.KeyAndCheckValue;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import org.apache.log4j.Logger;

/**
 * Thales HSM response to form key command.
 * 
 */
public class Hsm9000FormKeyRspMsg extends HsmResponseMessage {

	private static final Logger log = Logger.getLogger(Hsm9000FormKeyRspMsg.class);

	private byte [] data;

	private KeyAndCheckValue keyAndCheckValue;
	
	/**
	 * Construct an instance using the supplied raw data as a response from the HSM.
	 * 
	 * @param msg The response data.
	 * @throws HsmException
	 */
	public Hsm9000FormKeyRspMsg(byte[] msg) throws HsmException {
		super(msg);
	}

	/* 
	 * Response contains key encrypted under an LMK and its KCV
	 */
	@Override
	void setData(byte[] data) throws HsmException {
		this.data = data;
		
		// minimum length: 16 char key + 6 char KCV
		if ( data.length < 22 ) {
			log.warn("Response data from HSM (A5 response) is too short: " + ByteArrayUtilities.stringify_nospaces(data));
			throw new HsmException("Response data from HSM is too short");
		}
		ThalesKey thalesKey;
		try {
			thalesKey = new ThalesKey(data);
		} catch ( SecureCryptoException x ) {
			String errMsg = "Bad response from HSM A5 command";
			log.warn(errMsg + ", A5 response=" + ByteArrayUtilities.stringify_nospaces(data), x);
			// The parse error is logged with its cause. The HsmException thrown carries only the
			// message.
			throw new HsmException(errMsg);
		}
		
		// The KCV starts right after the characters the key parser consumed. Its length therefore
		// depends on the key's scheme.
		int len = thalesKey.getCharsRead();
		// The six KCV characters must follow the key. Any bytes after them are ignored.
		if ( data.length < len+6 ) {
			log.warn("Response data from HSM (A5 response) is too short: " + ByteArrayUtilities.stringify_nospaces(data));
			throw new HsmException("Response data from HSM is too short");
		}
		String key = thalesKey.getKey();
		String kcv = new String(data, len, 6); // assume KCV is 6 hex printable characters
		this.keyAndCheckValue = new KeyAndCheckValue(key, kcv);
	}

	@Override
	byte[] getResponse() throws HsmException {
		return data;
	}

	public KeyAndCheckValue getKeyAndCheckValue() {
		return keyAndCheckValue;
	}
}
