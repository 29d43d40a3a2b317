/*
 * Builds the export command for a key, sent under the given LMK set. The constructor first picks
 * an output scheme letter from the length of the key being exported. It then appends the key type,
 * the ZMK under LMK, the key and that letter, in that order, and calls finaliseData. The ThalesKey
 * constructor hands the key text of both keys to the byte-array constructor and never asks for the
 * 'U' or 'T' schemes. getStatusCodeDescription names two command-specific codes and passes every
 * other code to the shared PS9000 table.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

public class Hsm9000ExportKeyCmdMsg extends ThalesCommandMessage {

	private static final long serialVersionUID = -2560990095373676432L;

	private static final String MSG_HEADER = "expK";

	private static final String CMD_CODE = "A8";

	public Hsm9000ExportKeyCmdMsg(String keyType,byte[] keyToBeExported, byte[] zmkUnderLmk,boolean exportToUorTScheme, Integer lmkSet) 
			throws SecureCryptoException {
		super(MSG_HEADER, CMD_CODE, lmkSet);

		// The scheme is worked out before anything is appended, so an unsupported key length
		// throws before the body is started.
		char outputKeyScheme = getOutputKeyScheme(keyToBeExported, exportToUorTScheme);

		append(keyType);
		appendString(zmkUnderLmk);
		appendString(keyToBeExported);
		append(outputKeyScheme);

		finaliseData();
	}

	public Hsm9000ExportKeyCmdMsg(String keyType,ThalesKey keyData, ThalesKey zmkUnderLmk, Integer lmkSet) 
			throws SecureCryptoException {
		// Because this passes false, a 33-long key gets 'X' and a 49-long key gets 'Y'; 'U' and
		// 'T' are reachable only through the other constructor.
		this(keyType,keyData.getKey().getBytes(), zmkUnderLmk.getKey().getBytes(),false, lmkSet) ;
	}



	public String getStatusCodeDescription(int errorCode) {
		String reason=null;

		switch(errorCode)
		{
		case 0x10:
			reason = "ZMK or TMK Parity Error";
			break;

		case 0x11:
			reason = "Key Parity Error";
			break;

		default:
			reason = PS9000StandardErrorMessages.getDescription(errorCode);
			break;
		}
		return reason;
	}

	/**
	 * Chooses the output key scheme from the length of the key being exported:
	 * 'Z' for single-length, 'X'/'U' for double-length and 'Y'/'T' for triple-length.
	 * @throws SecureCryptoException if the key has an unsupported length
	 */
	private static char getOutputKeyScheme(byte[] keyToExport, boolean exportToUorTScheme) throws SecureCryptoException {
		// Only the array length is checked. For example, 33 with exportToUorTScheme true gives
		// 'U', while lengths such as 32 or 48 throw.
		switch (keyToExport.length) {
		case 16:
			return 'Z';
		case 33:
			return exportToUorTScheme ? 'U' : 'X';
		case 49:
			return exportToUorTScheme ? 'T' : 'Y';
		default:
			throw new SecureCryptoException("Key to export has an invalid length");
		}
	}
}
