/*
 * Builds the command that generates an issuer key pair and certificate for the given card scheme.
 * The constructor validates each argument and appends the fields in a fixed order. That order is:
 * scheme ID, prime mode, hash and signature identifiers, modulus length, ';' with the exponent
 * length and bytes, ';' with the padded BIN, expiry date, and two scheme-specific fields. An
 * unsupported or out-of-range value throws SecureCryptoException partway through, with the earlier
 * fields already appended and finaliseData not reached. getStatusCodeDescription names this
 * command's own codes and passes the rest to the shared PS9000 table.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.CardScheme;
import com.evvalio.securecrypto.HashAlgorithm;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.SignatureAlgorithm;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

import org.apache.log4j.Logger;

public class Hsm9000GenerateIssuerCertCmdMsg extends ThalesCommandMessage
{
	private static final long serialVersionUID = -669053721903469208L;
	private static final Logger log = Logger.getLogger(Hsm9000GenerateIssuerCertCmdMsg.class);

	private static final String MSG_HDR = "gIss";
	private static final String CMD_CODE = "KE";

	public Hsm9000GenerateIssuerCertCmdMsg(CardScheme cardScheme,
			int modulusLength, byte[] publicExponent, boolean useStrongPrimes,
			SignatureAlgorithm signatureAlgorithm,
			HashAlgorithm hashAlgorithm, String bin,
			byte[] certificateExpirationDate,
			byte[] serviceIdentifierOrCertificateSerialNumber,
			byte[] trackingNumberOrIssuerPublicKeyIndex, Integer lmkSet) throws SecureCryptoException
			{
		super(MSG_HDR, CMD_CODE, lmkSet);

		// This check comes first because the very next line, and the scheme branch further down,
		// both use cardScheme.
		checkNotNull("Card Scheme", cardScheme);

		// Scheme ID
		append(cardScheme.getPs9000SchemeId());

		// Mode Flag: 0 for strong primes, 2 for weak primes
		append(useStrongPrimes ? '0' : '2');

		// Hash Algorithm
		if(!HashAlgorithm.SHA1.equals(hashAlgorithm))
		{
			// equals is called on the constant, so a null hashAlgorithm is rejected here too.
			throw new SecureCryptoException("Only HashAlgorithm=SHA1 supported, not "+hashAlgorithm);
		}
		append("01"); // 01 = SHA-1

		// Signature Algorithm
		if(!SignatureAlgorithm.EmvRSA.equals(signatureAlgorithm))
		{
			// As with the hash, a null signatureAlgorithm lands in this throw.
			throw new SecureCryptoException("Only SignatureAlgorithm=EmvRSA supported, not "+signatureAlgorithm);
		}
		append("01"); // 01 = EMV RSA

		// Modulus Length: 400..2048 in multiples of 8
		checkValue("Modulus Length", modulusLength, 400L, 2048L);
		// This masks the low three bits. 1024 & 7 is 0 and passes, while 1020 & 7 is 4 and throws.
		if ((modulusLength & 7) != 0) { // 7 = "111" in binary
			throw new SecureCryptoException(
					"Modulus length must be a multiple of 8 bytes.  Not allowed: " + modulusLength);
		}
		appendN(modulusLength, 4, false);

        // Public Exponent
		append(';');
		// The exponent length is sent in bits, 8 per byte, so a 3-byte exponent is sent as 24.
		appendN(8 * publicExponent.length, 4, false);
		appendBinary(publicExponent);

		// BIN
		append(';');
		checkLength("BIN", bin, 3, 8);
		checkNumericFPadding("BIN", bin);
		// Padding with five F's and then cutting to eight makes every valid BIN exactly eight
		// characters. "123" becomes "123FFFFF", "123456" becomes "123456FF", and an 8-character
		// BIN is unchanged.
		bin += "FFFFF";
		bin = bin.substring(0, 8);
		append(bin);

		// Date
		checkLength("Certificate Expiration Date", certificateExpirationDate, 2);
		appendHex(certificateExpirationDate);

		// Service ID / Cert Serial Number
		// Tracking Number / Public Key Index
		if(CardScheme.VSDC.equals(cardScheme))
		{
			// The two trailing parameters change meaning by scheme. VSDC and AmericanExpress take
			// a 4-byte service identifier and a 3-byte tracking number. MasterCard reads the same
			// two parameters as a 3-byte certificate serial number and a 3-byte issuer public key
			// index. Any other scheme throws after the earlier fields were appended.
			byte[] serviceId = serviceIdentifierOrCertificateSerialNumber;
			byte[] trackingNumber = trackingNumberOrIssuerPublicKeyIndex;

			checkLength("Service Identifier", serviceId, 4);
			appendHex(serviceId);
			checkLength("Tracking Number", trackingNumber, 3);
			appendHex(trackingNumber);
		}
		else if (CardScheme.MasterCard.equals(cardScheme))
		{
			byte[] certSerialNumber = serviceIdentifierOrCertificateSerialNumber;
			byte[] issuerPublicKeyIndex = trackingNumberOrIssuerPublicKeyIndex;

			checkLength("Certificate Serial Number", certSerialNumber, 3);
			appendHex(certSerialNumber);
			checkLength("Issuer Public Key Index", issuerPublicKeyIndex, 3);
			appendHex(issuerPublicKeyIndex);
		}
		else if (CardScheme.AmericanExpress.equals(cardScheme))
		{
			byte[] serviceId = serviceIdentifierOrCertificateSerialNumber;
			byte[] trackingNumber = trackingNumberOrIssuerPublicKeyIndex;

			checkLength("Service Identifier", serviceId, 4);
			appendHex(serviceId);
			checkLength("Tracking Number", trackingNumber, 3);
			appendHex(trackingNumber);
		}
		else
		{
			throw new SecureCryptoException("Card Scheme is not supported: "+cardScheme);
		}

		finaliseData();
			}

	@Override
	public String getStatusCodeDescription(int errorCode)
	{
		String reason = null;

		switch(errorCode)
		{
		case 0x02:
			reason = "Public Key does not conform to encoding rules";
			break;

		case 0x03:
			reason = "Key Length error";
			break;

		case 0x05:
			reason = "Invalid Scheme ID or Mode Flag";
			break;

		case 0x06:
			reason = "Invalid hash or signature identifier or a standard error code";
			break;

		case 0x07:
			reason = "Public exponent length error";
			break;

		case 0x08:
			reason = "Supplied public exponent value is not allowed";
			break;

		case 0x09:
			reason = "Invalid Public key / Private key pair";
			break;

		default:
			reason = PS9000StandardErrorMessages.getDescription(errorCode);

		}
		return reason;
	}
			}
