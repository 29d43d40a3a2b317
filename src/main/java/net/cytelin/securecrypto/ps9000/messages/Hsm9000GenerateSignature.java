package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmGenerateSignature;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.RefinedKeyUsage;
import com.evvalio.securecrypto.SecureCryptoException;

import org.apache.log4j.Logger;

/**
 * Hsm9000GenerateSignature Thales message, command RPC implementation (after base-class). Message serialisation.
 * 
 */
public class Hsm9000GenerateSignature extends HsmGenerateSignature {

	private static final Logger log = Logger.getLogger(Hsm9000GenerateSignature.class);

	private static final int PRIVATE_KEY_IN_MESSAGE = 99;

	private final ProtectedKey signingKey;

	private final Integer lmkSet;

	/**
	 * Constructs a <code>Hsm9000GenerateSignature</code> to generate a new signature
	 * for the <code>msgData</code> using the <code>hashId</code>,
	 * <code>padModeId</code> and <code>signingKey</code>.
	 * 
	 * @param hashId
	 *            The hash algorithm identifier.
	 * @param padModeId
	 *            The padding mode identifier.
	 * @param msgData
	 *            The message data for which the signature is to be computed.
	 * @param signingKey
	 *            The private key used for the signature. The key must have
	 *            the SM Extension of RefinedKeyUsage: RSA_PRIV.
	 * @param lmkSet
	 *            The LMK set identifier which indicates the LMK set to encrypt
	 *            the <code>signingKey</code> under.
	 * @throws SecureCryptoException
	 *             Thrown if the <code>signingKey</code> is null or has an
	 *             invalid SM Extension.
	 */
	public Hsm9000GenerateSignature(final int hashId, final int padModeId,
			final byte[] msgData, final ProtectedKey signingKey,
			final Integer lmkSet) throws SecureCryptoException {

		// getPrivateKeyFlag is static so it can run before super. A null key or a non-RSA_PRIV key
		// throws before the base class is built.
		super(getPrivateKeyFlag(signingKey), hashId, padModeId, msgData);
		this.signingKey = signingKey;
		this.lmkSet = lmkSet;
	}

	/**
	 * Constructs a <code>Hsm9000GenerateSignature</code> from a previously
	 * generated signature message.
	 * 
	 * @param msg
	 *            The serialised signature message.
	 * @throws HsmException
	 *             Thrown on parsing the message. The message may not have been
	 *             complete.
	 */
	public Hsm9000GenerateSignature(final byte[] msg) throws HsmException {

		// signingKey and lmkSet stay null here, so getData cannot serialise an instance built this
		// way.
		super(msg);

		this.signingKey = null;
		this.lmkSet = null;
	}

	/* (non-Javadoc)
	 * @see com.evvalio.hsm.HsmGenerateSignature#getData()
	 */
	@Override
	protected byte[] getData() throws HsmException {
		
		byte[] keyDataAsBytes;
		try {
			keyDataAsBytes = signingKey.getKeyValue();
		} catch (final SecureCryptoException x) {
			final String errMsg = "Failed to get key value from the signingKey";
			log.warn(errMsg, x);
			throw new HsmException(errMsg, x);
		}
		byte[] data = getGenSigCmdData(keyDataAsBytes);
		// The LMK set is added only when given, as '%' plus its last two digits. For example, 3
		// gives "%03", 12 gives "%12" and 123 gives "%23".
		if (lmkSet != null) {
			// The LMK set identifier must be a three-byte field
			String lmkSetStr = "00" + lmkSet;
			lmkSetStr = '%' + lmkSetStr.substring(lmkSetStr.length() - 2);
			final byte[] temp = new byte[data.length + 3];

			System.arraycopy(data, 0, temp, 0, data.length);
			// All three characters are ASCII digits or '%', so getBytes yields exactly 3 bytes.
			System.arraycopy(lmkSetStr.getBytes(), 0, temp, data.length, 3);
			data = temp;
		}
		return data;
	}

	private static int getPrivateKeyFlag(final ProtectedKey signingKey) throws SecureCryptoException {

		if (signingKey == null) {
			throw new SecureCryptoException("signingKey is null");
		}
		final String smExt = new String(signingKey.getSMExtension());
		final String rsaPrivExt = RefinedKeyUsage.RSA_PRIV.getSmExt9000();
		// The SM extension comparison ignores case.
		if (!smExt.equalsIgnoreCase(rsaPrivExt)) {
			throw new SecureCryptoException(
					"Cannot generate a signature using a private key whose SM Extension is: "
							+ smExt);
		}
		return PRIVATE_KEY_IN_MESSAGE;
	}
}
