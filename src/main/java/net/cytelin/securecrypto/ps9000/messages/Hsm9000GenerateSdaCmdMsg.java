package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.HashAlgorithm;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

import org.apache.log4j.Logger;

/**
 * Generate SDA Thales message, command RPC implementation. Message serialisation.
 * 
 */
public class Hsm9000GenerateSdaCmdMsg extends ThalesCommandMessage {

	private static final long serialVersionUID = 6816127370702340488L;

	private static final Logger log = Logger
			.getLogger(Hsm9000GenerateSdaCmdMsg.class);

	private static final String CMD_CODE = "KM";

	private static final String MSG_HDR = "sdas";

	private static final int FLAG_SHA1 = 1;

	private static final int FLAG_PRIVATEKEYPROVIDED = 99;

	private static final int PAN_AND_PSN_LEN = 16;

	/**
	 * Constructs a <code>Hsm9000GenerateSdaCmdMsg</code> to generate Static Authentication 
	 * Data (SAD) using sdas and the DAC provided.
	 * 
	 * @param dataAuthenticationCode
	 *            The Data Authentication Code (DAC).
	 * @param staticAuthenticationData
	 *            The staticAuthenticationData for which the SAD is to be
	 *            computed.
	 * @param hashAlgorithm
	 *            The hash algorithm to be used to generate the SAD.
	 * @param signingKey
	 *            The private key used for the signature.
	 * @param lmkSet
	 *            The LMK set to encrypt
	 *            the <code>signingKey</code> under.
	 * @throws SecureCryptoException
	 *             Thrown on, for example attempting to use an invalid hash
	 *             algorithm or as a result of the application-supplied
	 *             <code>signingKey</code> being invalid.
	 */
	public Hsm9000GenerateSdaCmdMsg(final byte[] dataAuthenticationCode,
			final byte[] staticAuthenticationData, HashAlgorithm hashAlgorithm,
			final ProtectedKey signingKey, final Integer lmkSet)
			throws SecureCryptoException {
		this(dataAuthenticationCode, staticAuthenticationData, hashAlgorithm,
				signingKey, null, null, lmkSet);
	}

	/**
	 * Constructs a <code>Hsm9000GenerateSdaCmdMsg</code> to generate Static Authentication 
	 * Data (SAD) using sdas and a DAC computed at time of execution from a supplied
	 * MkDac and the PAN and PSN.
	 * @param staticAuthenticationData
	 *            The staticAuthenticationData for which the SAD is to be
	 *            computed.
	 * @param hashAlgorithm
	 *            The hash algorithm to be used to generate the SAD.
	 * @param signingKey
	 *            The private key used for the signature.
	 * @param mkDac
	 *            The master key from which the DAC is computed. The DAC is computed
	 *             using the concatenation of the PAN and PSN as the data.
	 * @param panAndPsn
	 * 			  The concatenated Primary Account Number and Pan Sequence Number (PSN).
	 * 			  The string is padded to the left with zeroes, or truncated from the
	 * 			  left, to 16 characters.
	 * @param lmkSet
	 *            The LMK set to encrypt the keys under.
	 * @throws SecureCryptoException
	 *             Thrown on, for example attempting to use an invalid hash
	 *             algorithm or as a result of the application-supplied
	 *             <code>signingKey</code> being invalid.
	 */
	public Hsm9000GenerateSdaCmdMsg(final byte[] staticAuthenticationData,
			final HashAlgorithm hashAlgorithm, final ProtectedKey signingKey,
			final ProtectedKey mkDac, final String panAndPsn,	final Integer lmkSet)
			throws SecureCryptoException {
		this(null, staticAuthenticationData, hashAlgorithm, signingKey, mkDac, panAndPsn, lmkSet);
		
	}

	/**
	 * Private constructor. Exactly one of <code>dataAuthenticationCode</code> or
	 * the pair <code>mkDac</code>/<code>panAndPsn</code> must be supplied.
	 * 
	 * @param dataAuthenticationCode
	 *            The Data Authentication Code (DAC). For use when the DAC is
	 *            provided separately.
	 * @param staticAuthenticationData
	 *            The staticAuthenticationData for which the SAD is to be
	 *            computed.
	 * @param hashAlgorithm
	 *            The hash algorithm to be used to generate the SAD.
	 * @param signingKey
	 *            The private key used for the signature.
	 * @param mkDac
	 *            The master key from which the DAC is computed. The DAC is computed
	 *             using the concatenation of the PAN and PSN as the data.
	 * @param panAndPsn
	 * 			  The concatenated Primary Account Number and Pan Sequence Number (PSN).
	 * 			  The string is padded to the left with zeroes, or truncated from the
	 * 			  left, to 16 characters.
	 * @param lmkSet
	 *            The LMK set to encrypt the keys under.
	 * @throws SecureCryptoException
	 *             Thrown on, for example attempting to use an invalid hash
	 *             algorithm, an invalid combination of input data or as a
	 *             result of the application-supplied <code>signingKey</code>
	 *             being invalid.
	 */
	private Hsm9000GenerateSdaCmdMsg(final byte[] dataAuthenticationCode,
			final byte[] staticAuthenticationData, HashAlgorithm hashAlgorithm,
			final ProtectedKey signingKey, final ProtectedKey mkDac,
			String panAndPsn, final Integer lmkSet)
			throws SecureCryptoException {
		// Header and command code are fixed for this command, and the LMK set goes to the base
		// class before any field is appended.
		super(MSG_HDR, CMD_CODE, lmkSet);

		// Validate inputs
		boolean fixedDac = true;
		// Exactly one input form is accepted: a DAC alone, or mkDac together with panAndPsn. Both,
		// neither, or only one of mkDac/panAndPsn all throw below.
		if (dataAuthenticationCode != null && mkDac == null
				&& panAndPsn == null) {
			fixedDac = true;
		} else if (dataAuthenticationCode == null && mkDac != null
				&& panAndPsn != null) {
			fixedDac = false;
		} else {
			// The generic text is logged at warn, and the supplied values only at debug and in the
			// exception's extended message.
			final String dacStr = (dataAuthenticationCode == null ? "null"
					: ByteArrayUtilities.stringify_nospaces(dataAuthenticationCode));
			final String errMsg = "Invalid combination of input data";
			final String extMsg = "DAC=" + dacStr + ", mkDac=" + mkDac
					+ ", panAndPsn = " + panAndPsn;
			log.warn(errMsg);
			log.debug(extMsg);
			throw new SecureCryptoException(errMsg, extMsg);
		}

		// signingKey must be non-null in both forms; its raw value and length are sent below.
		final byte[] keyDataAsBytes = signingKey.getKeyValue();
		final int signingKeyLen = keyDataAsBytes.length;

		// Only SHA-1 is accepted. Its flag is written as a 2-wide numeric field, and any other
		// algorithm throws before the DAC is appended.
		if (HashAlgorithm.SHA1.equals(hashAlgorithm)) {
			appendN(FLAG_SHA1, 2, false);
		} else {
			throw new SecureCryptoException("Only HashAlgo SHA1 supported, not " + hashAlgorithm);
		}
		if(fixedDac) {
			// The DAC bytes are sent as supplied; their length is not checked here.
			appendBinary(dataAuthenticationCode);
		} else {
			// for variable dac/padding option, send 0x0000 and later these
			// will be replaced with DAC calculated using mkDac
			appendBinary((byte)0x0, (byte)0x0);
		}
		
		// append encoded and padded static auth data

		appendN(staticAuthenticationData.length, 4, false);
		// The length prefix is the byte count of the data, 4 wide, so 40 bytes of data give a
		// prefix of 40.
		appendBinary(staticAuthenticationData);
		
		// This delimiter separates the static data from the private key flag.
		append(';');

		// Flag 99 marks the private key as carried in this message. Its byte length follows, then
		// the key bytes with no delimiter.
		appendN(FLAG_PRIVATEKEYPROVIDED, 2, false);
		appendN(signingKeyLen, 4, false);

		// Do not include ; here
		appendBinary(keyDataAsBytes);
		
		// for variable dac/padding options, append the MK-DAC and the PAN/PSN
		if(!fixedDac) {
			// The second delimiter and the MK-DAC fields appear only in the mkDac form.
			append(';');
			
			// Rebuilding the key from its value and SM extension gives the key string appended
			// here.
			ThalesKey thalesMkDac = new ThalesKey(mkDac.getKeyValue(), mkDac.getSMExtension());
			append(thalesMkDac.getKey());
		
			// Pad/Truncate panAndPsn to 16 bytes for MK-DAC
			panAndPsn = "0000000000000000" + panAndPsn;
			panAndPsn = panAndPsn.substring(panAndPsn.length() - PAN_AND_PSN_LEN);
			append(panAndPsn);
		}
		
		

		// All fields must be appended before this call.
		finaliseData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.cytelin.securecrypto.ThalesCommandMessage#getStatusCodeDescription
	 * (int)
	 */
	@Override
	public String getStatusCodeDescription(final int statusCode) {
		String retVal;

		// Codes 4, 6 and 16 have meanings specific to this command; every other code uses the
		// standard descriptions.
		switch (statusCode) {

		case 4:
			retVal = "Invalid Private key flag";
			break;

		case 6:
			retVal = "Invalid hash identifier";
			break;

		case 16:
			retVal = "Parity error on MK DAC";
			break;
			
		default:
			retVal = PS9000StandardErrorMessages.getDescription(statusCode);
			break;
		}

		return retVal;
	}

}
