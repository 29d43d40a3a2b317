/*
 * Builds the import-key command body: the key type, the ZMK data and the data of the key being
 * imported, each appended as text, followed by one output key scheme character. That character is
 * chosen only from the length of the key data. Status code 1 counts as success alongside 0, so a
 * key parity advisory does not fail the command.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 * Import key command message.
 * 
 */
public class Hsm9000ImportKeyCmdMsg extends ThalesCommandMessage {

    private static final long serialVersionUID = -8267526426565915964L;

    private static final String MSG_HEADER = "impK";
    private static final String CMD_CODE = "A6";

    public Hsm9000ImportKeyCmdMsg(final String keyType, final byte[] keyToImportData, final byte[] zmkData,
            final Integer lmkSet) throws SecureCryptoException {
        super(MSG_HEADER, CMD_CODE, lmkSet);

        // The scheme is worked out before anything is appended, so a key of unsupported length
        // throws before any of the message body is built.
        final char outputKeyScheme = getOutputKeyScheme(keyToImportData);

        append(keyType);

        appendString(zmkData);
        appendString(keyToImportData);

        append(outputKeyScheme);

        finaliseData();

	}

	/**
	 * Maps the key data length to a scheme character: 16 gives 'Z', 33 gives 'U' and 49 gives 'T'.
	 * Any other length, including 0, throws.
	 */
	private static char getOutputKeyScheme(final byte[] keyToImport) throws SecureCryptoException {

		char retVal;
		switch (keyToImport.length) {
		case 16:
			retVal = 'Z';
			break;

		case 33:
			retVal = 'U';
			break;

		case 49:
			retVal = 'T';
			break;
			
		default:
			throw new SecureCryptoException("Key to import has an invalid length");
		}

		return retVal;
	}

	@Override
	public int[] getSuccessfulStatusCodes() {
		// Status 1 is described below as an advice-only parity error, so the command is still
		// treated as successful.
		return new int[] { 0, 1 };
	}

	@Override
	public String getStatusCodeDescription(int statusCode) {
		String retVal;

		switch (statusCode) {
		case 1:
			retVal = "Key parity error, advice only";
			break;

		case 16:
			retVal = "ZMK parity error";
			break;

		default:
			retVal = PS9000StandardErrorMessages.getDescription(statusCode);
			break;
		}
		return retVal;
	}
}
