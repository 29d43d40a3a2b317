/*
 * Builds the command that asks for the check value of a ProtectedKey under the given LMK set. It
 * wraps the key in a ThalesKey to get its size and key text. It then appends two characters of the
 * key's SM extension, a one-digit length flag and the key, and calls finaliseData.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

public class Hsm9000GenerateLmkKcvCmdMsg extends ThalesCommandMessage {

	private static final long serialVersionUID = -3723334641684549952L;

	private static final String MSG_HEADER = "ckcv";

	private static final String CMD_CODE = "BU";

	public Hsm9000GenerateLmkKcvCmdMsg(ProtectedKey key, Integer lmkSet) throws SecureCryptoException {

		super(MSG_HEADER, CMD_CODE, lmkSet);

		ThalesKey thalesKey = new ThalesKey(key.getKeyValue(), key.getSMExtension());
		// keySize / 64 - 1 gives 0 for 64, 1 for 128 and 2 for 192.
		int keyLengthFlag = (thalesKey.getKeySize() / 64) - 1;

		// Bytes 0 and 2 of the SM extension are sent and byte 1 is skipped, so the extension must
		// be at least three bytes long.
		append((char)key.getSMExtension()[0]);//key category
		append((char)key.getSMExtension()[2]);//key type
		appendN(keyLengthFlag, 1, false);//key length flag
		append(thalesKey.getKey());

		finaliseData();
	}

	public String getStatusCodeDescription(int errorCode) {

		String reason = null;

		switch(errorCode)
		{
		case 0x10:
			reason =  "Encrypted key parity error"; 
			break;

		default:
			reason = PS9000StandardErrorMessages.getDescription(errorCode);
			break;
		}

		return reason;
	}
}
