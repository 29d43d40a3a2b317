/*
 * Builds the command that wraps a key under a KEK. The constructor first rejects any key type
 * other than 001, 008 and 00A. It then reads the output scheme from the export-to key type of the
 * key being wrapped and keeps it in a field, so the caller can read it back through
 * getOutputKeyScheme after construction, for example to parse the reply. The body is the key type,
 * the upper-cased key, the upper-cased KEK and the scheme letter, followed by finaliseData.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

import org.apache.log4j.Logger;

/**
 * Class to represent the command message for exporting a key under a KEK
 * on a Thales PS9000
 *
 */
public class Hsm9000ExportUnderKekCmdMsg extends ThalesCommandMessage {

	private static final long serialVersionUID = -2560990095373676432L;
	private static final Logger log = Logger.getLogger(Hsm9000ExportUnderKekCmdMsg.class);

	private static final String MSG_HEADER = "wrap";

	private static final String CMD_CODE = "K8";

	private char outputKeyScheme;

	public Hsm9000ExportUnderKekCmdMsg(String keyType,String keyToBeWrapped, String kek,Integer lmkSet)
			throws SecureCryptoException {
		super(MSG_HEADER, CMD_CODE, lmkSet);

		// Only "00A" is compared ignoring case, so "00a" is accepted while "001" and "008" must
		// match exactly. A rejected type is logged and thrown before anything is appended, and a
		// null keyType throws NullPointerException here.
		if (!(keyType.equals("001") || keyType.equals("008") || keyType.equalsIgnoreCase("00A"))) {
			String errMsg = "Cannot export a key whose type is " + keyType + " using PS9000";
			log.warn(errMsg);
			throw new SecureCryptoException(errMsg);
		}

		// Parsing the key at this point means key text that ThalesKey cannot read also fails
		// before the body is built.
		this.outputKeyScheme = getOutputKeyScheme(keyToBeWrapped);

		append(keyType);
		appendUCase(keyToBeWrapped);
		appendUCase(kek);
		append(outputKeyScheme);

		finaliseData();
	}

	public char getOutputKeyScheme() {
		return this.outputKeyScheme;
	}

	public String getStatusCodeDescription(int errorCode) {
		String reason=null;

		switch(errorCode)
		{
		case 0x05:
			reason="Invalid Key Type";
			break;
		case 0x10:
			reason = "Key Parity Error";
			break;
		case 0x11:
			reason = "KEK Parity Error";
			break;
		default:
			reason = PS9000StandardErrorMessages.getDescription(errorCode);
			break;
		}
		return reason;
	}

	/**
	 * The output key scheme is the first character of the export-to key type
	 * of the key being wrapped.
	 */
	private static char getOutputKeyScheme(String keyData) throws SecureCryptoException {
		ThalesKey key = new ThalesKey(keyData);
		String exportToType = key.getExportToKeyType();

		// charAt(0) needs at least one character, so a missing or empty export-to type throws with
		// the key text in the detail.
		if (exportToType == null || exportToType.length() == 0) {
			throw new SecureCryptoException("Could not export key", "Key: " + keyData);
		}

		return exportToType.charAt(0);
	}
}
