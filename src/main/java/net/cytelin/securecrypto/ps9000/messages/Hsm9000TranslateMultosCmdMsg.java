package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 * HSM 9000 "I6" Translate Multos Command.
 */

public class Hsm9000TranslateMultosCmdMsg extends ThalesCommandMessage {
	private static final long serialVersionUID = 4275454278552072648L;
	/**
	 * The Thales command code.
	 */
	private static final String CMD_CODE = "I6";

	/**
	 * The Thales message header.
	 */
	private static final String MSG_HDR = "tMul";

	/**
	 * Creates a new {@link Hsm9000TranslateMultosCmdMsg}.

	 * 
	 * @param key
	 *            the key data.
	 * @param versionFlag
	 *            the version flag.
	 * @param ktu
	 *            the KTU data.
	 * @param multosPubKeyCert
	 *            the Multos public key certificate.
	 * @param mac
	 *            the MAC.
	 * @param tkck_pk
	 *            the TKCK public key data.
	 * 
	 * @param lmkSet
	 *            the Local Master Key Set associated with the key(s) in the command (use null to use the default LMK
	 *            set.)
	 * 
	 * @throws SecureCryptoException
	 *             if there is an error creating the HSM command.
	 */
	public Hsm9000TranslateMultosCmdMsg(byte[] key, byte versionFlag, byte[] ktu, byte[] multosPubKeyCert,
			byte[] mac, byte[] tkck_pk, Integer lmkSet) throws SecureCryptoException 
			{
		// Header and command code are set before any field is appended; a null lmkSet selects the
		// default LMK set.
		super(MSG_HDR, CMD_CODE, lmkSet);
		

		// Fields are positional, so this order must match the HSM layout: version flag, then the
		// key bytes with no length prefix.
		appendBinary(versionFlag);
		appendBinary( key);
		// 3-digit length prefix followed by the KTU
		appendN(ktu.length,3, false);
		appendBinary(ktu);
		// The ';' ends the KTU field.
		append(';');
		// The MAC and TKCK public key follow each other with no length or separator between them.
		appendBinary(mac);
		appendBinary(tkck_pk);
		append(';');
		// 3-digit length prefix followed by the certificate
		appendN(multosPubKeyCert.length,3, false);
		appendBinary(multosPubKeyCert);
		append(';');
		// Called once, after the last field.
		finaliseData();
	}

	/**
	 * @see net.cytelin.securecrypto.ThalesCommandMessage#getStatusCodeDescription(int)
	 */
	public String getStatusCodeDescription(int statusCode) {
		// This command defines no codes of its own, so every status uses the standard table.
		return PS9000StandardErrorMessages.getDescription(statusCode);
	}
}
