package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

import org.apache.log4j.Logger;

/**
 * Class to represent the command message for forming a key from components
 *
 */
public class Hsm9000FormKeyCmdMsg extends ThalesCommandMessage {

	private static final Logger log = Logger.getLogger(Hsm9000FormKeyCmdMsg.class);
	private static final String MSG_HDR = "fkec";
	private static final String CMD_CODE = "A4";

	private final String[] components;

	public Hsm9000FormKeyCmdMsg(String[] components,String keyType, Integer lmkSet) throws SecureCryptoException {
		super(MSG_HDR, CMD_CODE, lmkSet);

		// This is set before getKeyScheme(), which reads components[0].
		this.components = components;

		// Between 1 and 9 components are allowed, because the count below is written as a single
		// digit.
		if (components.length < 1 || components.length > 9) {
			throw new SecureCryptoException("Invalid number of components: " + components.length);
		}

		appendN(components.length, 1, false);
		append(keyType);
		// The scheme comes only from the first component; the other components are not compared
		// against it.
		append(getKeyScheme());

		for (String comp : components) {
			// Spaces are removed so that components may be given in grouped form.
			String compWithoutSpaces = comp.replaceAll(" ", "");
			append(compWithoutSpaces);
		}

		finaliseData();
	}

	public String getStatusCodeDescription(int errorCode) {

		String reason=null;

		switch(errorCode)
		{
		case 0x03:
			reason = "Invalid Number of Components";
			break;
		case 0x10:
			reason = "Component Parity Error";
			break;
		default:
			reason = PS9000StandardErrorMessages.getDescription(errorCode);
			break;
		}

		return reason;
	}

	/**
	 * The key scheme of the first component is used for the resultant key.
	 * @return the scheme identifier to be used for this key.
	 * @throws SecureCryptoException
	 */
	private String getKeyScheme() throws SecureCryptoException {
		// Spaces are stripped the same way as in the body, so the parsed first component matches
		// what is sent.
		String comp0Str = components[0].replaceAll(" ", "");
		ThalesKey thalesKey = new ThalesKey(comp0Str);
		return thalesKey.getKeyType();
	}
}
