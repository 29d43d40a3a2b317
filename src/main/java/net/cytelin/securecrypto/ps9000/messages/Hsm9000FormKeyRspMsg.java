/*
 * Parses the reply to the form-key command. setData stores the raw body, reads a ThalesKey from
 * the front of the body text, and takes the six characters right after it as the check value. Both
 * are stored together as the KeyAndCheckValue that getKeyAndCheckValue returns. A short or
 * unparsable body is logged in full and thrown as HsmException, leaving keyAndCheckValue unset.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;
import com.evvalio.securecrypto.KeyAndCheckValue;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import org.apache.log4j.Logger;

/**
 * Class to represent the response message for forming a key from components
 *
 */
public class Hsm9000FormKeyRspMsg extends HsmResponseMessage {

	private static final Logger log = Logger.getLogger(Hsm9000FormKeyRspMsg.class);
	
	private byte[] data;
	private KeyAndCheckValue keyAndCheckValue;

	public Hsm9000FormKeyRspMsg(byte[] msg) throws HsmException {
		super(msg);
	}

	protected void setData(byte[] data) throws HsmException {
		this.data = data;

		// This is a first floor of 22 bytes, applied before parsing. The exact minimum is checked
		// again once the key's length is known.
		if (data.length < 22) {
			log.warn("Response data from HSM (A5 response) is too short: " + ByteArrayUtilities.stringify_nospaces(data));
			throw new HsmException("Response data from HSM is too short");
		}

		String dataHex = new String(data);
		ThalesKey thalesKey;

		try {
			thalesKey = new ThalesKey(dataHex);
		} catch (SecureCryptoException x) {
			String errMsg = "Bad response from HSM A5 command";
			log.warn(errMsg + ", A5 response=" + ByteArrayUtilities.stringify_nospaces(data), x);
			throw new HsmException(errMsg);
		}

		// getCharsRead reports how many characters the key took. If it is 17, the check value is
		// the substring from 17 to 23, so the body needs at least 23 characters.
		int len = thalesKey.getCharsRead();

		if (dataHex.length() < len + 6) {
			log.warn("Response data from HSM (A5 response) is too short: " + ByteArrayUtilities.stringify_nospaces(data));
			throw new HsmException("Response data from HSM is too short");
		}

		String key = thalesKey.getKey();
		String kcv = dataHex.substring(len, len + 6);

		keyAndCheckValue = new KeyAndCheckValue(key, kcv);
	}

	protected byte[] getResponse() throws HsmException {
		return data;
	}

	public KeyAndCheckValue getKeyAndCheckValue() {
		return keyAndCheckValue;
	}
}
