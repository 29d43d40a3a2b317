/*
 * Builds the key generation command. The constructor appends a mode character, the key type code
 * from getSmExt9000, and a scheme letter chosen from keySize and whether a key block is given. In
 * mode '1' it then adds the master key data, and with a key block it adds the block's header
 * fields and optional blocks. hasKeyUnderZmk records the mode, so callers can tell whether the
 * reply also holds the key under the ZMK. The short constructor passes null for both, giving mode
 * '0' with no key block.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.RefinedKeyUsage;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.thales.KeyBlock;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

public class Hsm9000GenerateKeyCmdMsg
extends ThalesCommandMessage
{
	private static final long serialVersionUID = -2560990095373676432L;

	private static final String MSG_HEADER = "genK";

	private static final String CMD_CODE = "A0";

	private final boolean hasKeyUnderZmk;

	public Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage keyType, int keySize, Integer lmkSet) throws SecureCryptoException
	{
		this(keyType, keySize, null, null, lmkSet);
	}

	public Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage keyType, int keySize, byte[] masterKeyData, KeyBlock keyBlock, Integer lmkSet)
	throws SecureCryptoException
	{
		super(MSG_HEADER, CMD_CODE, lmkSet);

		// Only masterKeyData decides the mode. keyBlock is handled separately, so all four
		// combinations are allowed.
		char mode = (masterKeyData == null) ? '0' : '1';
		hasKeyUnderZmk = mode == '1';

		append(mode);

		append(keyType.getSmExt9000());

		// With a key block, 128 maps to 'X' and 192 to 'Y'. Without one, 64 maps to 'Z', 128 to
		// 'U' and 192 to 'T'. Any other size throws.
		if (keyBlock != null) {
			// keySize is in bits. 64 is accepted only without a key block, so 64 with a key block
			// throws.
			switch(keySize) {
			case 128:
				append('X');
				break;
			case 192:
				append('Y');
				break;
			default:
				throw new SecureCryptoException("Unsupported key size: " + keySize);
			}
		} else {
			switch(keySize) {
			case 64:
				append('Z');
				break;
			case 128:
				append('U');
				break;
			case 192:
				append('T');
				break;
			default:
				throw new SecureCryptoException("Unsupported key size: " + keySize);
			}
		}

		if (mode == '1') {
			// In mode '1' the master key text is framed by ";0" before it and '?' after it.
			append(";0");
			appendString(masterKeyData);
			append('?');
		}

		if (keyBlock != null) {
			append('#');
			append(keyBlock.getKeyUsage());
			append(keyBlock.getAlgorithmAndKeyLength());
			append(keyBlock.getModeOfUse());
			append(keyBlock.getKeyVersionNumber());
			append(keyBlock.getExportability());
			// The block count is appended in two positions, ahead of the optional blocks
			// themselves.
			int numOfBlocks = keyBlock.getNumOfBlocks();
			appendN(numOfBlocks, 2, false);
			for (String optionalBlock : keyBlock.getOptionalBlocks().getBlocks()) {
				append(optionalBlock);
			}
		}

		finaliseData();
	}


	/** True when the reply also holds the key under the ZMK (mode '1'). */
	public boolean hasKeyUnderZmk() {
		return hasKeyUnderZmk;
	}

	public String getStatusCodeDescription(int errorCode) {
		String reason=null;

		switch(errorCode)
		{
		case 0x01:
			reason = "MAC verification failure";
			break;

		case 0x10:
			reason = "Key register parity error";
			break;

		default:
			reason = PS9000StandardErrorMessages.getDescription(errorCode);
			break;
		}


		return reason;
	}
}
