/*
 * Builds a CVV generation command from a PAN, a CVV key and card data, checking every input in the
 * constructor before any field is appended. The key must carry a first key usage whose algorithm
 * is DES2EDE or DES3EDE. It is then written either through ThalesKey when ps9000 is true, or as
 * its stringified value with no spaces. After it come the PAN, a semicolon, the expiry date and
 * the service code, in that order, and finaliseData closes the body.
 */
package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.Algorithm;
import com.evvalio.securecrypto.GenerateCvvData;
import com.evvalio.securecrypto.KeyUsage;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

public class HsmGenerateCVVCommand extends ThalesCommandMessage {

	private static final String MSG_HDR = "gCVV";
	private static final String CMD_CODE = "CW";

	public HsmGenerateCVVCommand(GenerateCvvData cvvData, String pan, ProtectedKey cvvKey, boolean ps9000) throws SecureCryptoException {
		
		super(MSG_HDR, CMD_CODE);
		
		// The PAN must be between 1 and 19 characters long.
		checkLength("PAN", pan, 1, 19);
		
		checkNotNull("CVV Key", cvvKey);
		KeyUsage[] usage = cvvKey.getKeyUsage();
		checkNotNull("KeyUsage in CVV Key", usage);
		
		// Only the first key usage is consulted; any further entries are not looked at.
		checkNotNull("KeyUsage[0] in CVV Key", usage[0]);
		Algorithm alg = usage[0].getAlgorithm();
		checkNotNull("KeyUsage[0].Algorithm in CVV Key", alg);
		
		if (!alg.equals(Algorithm.DES2EDE) && !alg.equals(Algorithm.DES3EDE)) {
			throw new SecureCryptoException("KeyUsage Algorithm not supported: " + alg);
		}

		String cvvKeyStr;
		// With ps9000 the key value is combined with its SM extension; otherwise the raw key value
		// alone is written.
		if (ps9000) {
			ThalesKey thalesCvvKey = new ThalesKey(cvvKey.getKeyValue(), cvvKey.getSMExtension());
			cvvKeyStr = thalesCvvKey.getKey();
		}
		else {
			cvvKeyStr = ByteArrayUtilities.stringify_nospaces(cvvKey.getKeyValue());
		}
		
		append(cvvKeyStr);
		
		append(pan);
		append(';');
		append(cvvData.getActualExpiryDate());
		append(cvvData.getActualServiceCode());		

		finaliseData();

	}
	

	@Override
	public String getStatusCodeDescription(int statusCode) {
		switch(statusCode) {
		// These three command-specific codes take precedence over the shared descriptions, and all
		// other codes fall through to them.
		case 0x10: 
			return "CVK parity error";
		case 0x27:
			return "CVN not double length";
		case 0x68:
			return "Command disabled";
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}

}
