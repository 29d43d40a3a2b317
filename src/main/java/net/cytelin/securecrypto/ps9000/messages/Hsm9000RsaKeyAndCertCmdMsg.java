package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.AuthenticKey;
import com.evvalio.securecrypto.CardScheme;
import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.EmvCertificateType;
import com.evvalio.securecrypto.HashAlgorithm;
import com.evvalio.securecrypto.Key;
import com.evvalio.securecrypto.KeyPair;
import com.evvalio.securecrypto.PadMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.RsaKeyType;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.SignatureAlgorithm;
import com.evvalio.securecrypto.ThalesKey;
import com.evvalio.securecrypto.ValueChecker;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

import org.apache.log4j.Logger;

/**
 * Builds the KO command, which generates an RSA key set and EMV certificate,
 * or certifies a supplied key pair.
 */
public class Hsm9000RsaKeyAndCertCmdMsg extends ThalesCommandMessage {
	
	private static final long serialVersionUID = -42249427445053748L;
	private static final Logger log = Logger.getLogger(Hsm9000RsaKeyAndCertCmdMsg.class);

	private static final String CMD_CODE = "KO";
	private static final String MSG_HDR = "gDDA";
	/**
	 * Mode flag values written into the command. Only '1' takes a supplied key pair; makeData
	 * treats '0' and '2' as key generation.
	 */
	private static final char GENERATE_RSA_KEY_SET_AND_CERTIFICATE_USING_STRONG_PRIMES = '0';
	private static final char GENERATE_CERTIFICATE_WITH_PROVIDED_PUBLIC_KEY = '1';
	private static final char GENERATE_RSA_KEY_SET_AND_CERTIFICATE_USING_STANDARD_PRIMES = '2';
	/**
	 * getPaddingMode maps each PadMode to one of these two characters.
	 */
	private static final char PADDING_OPTIONAL00 = '0';
	private static final char PADDING_MANDATORY80_OPTIONAL00 = '2';
	
	/**
	 * Firmware numbers whose response uses the '1.2' data layout.
	 */
	private static final String[] FIRMWARE_NUMBER_1_2 = {"1317-0900", "1317-1900"};

	
	/**
	 * Firmware number of the HSM, see isFirmware1_2().
	 */
	private final transient String firmwareNumber;
	

	/** The RSA key length - between 400 and 2040, must be a multiple of 8.*/
	private final transient int modulusLength;
	
	/**
	 * Maximum length 9999.
	 * Null when a supplied key pair is certified.
	 */
	private final transient byte[] publicExponent;
	

	/**
	 * Must NOT be null.
	 */
	private final transient PadMode padMode;

	
	/**
	 * Key encryption key for the generated private key.
	 */
	private final transient ProtectedKey kek;

	
	/**
	 * Must be CBC or ECB.
	 */
	private final transient CipherMode cipherMode;


	/**
	 * Only needed if cipherMode is CBC, and must be 8 bytes long if specified.
	 */
	private final transient byte[] iv;

	
	/**
	 * Must NOT be null.
	 */
	private final transient EmvCertificateType emvCertificateType;
	

	/**
	 * Must NOT be null.
	 */
	private final transient CardScheme cardScheme;

	
	/**
	 * Must NOT be null. Must be HashAlgorithm.SHA1.
	 */
	private final transient HashAlgorithm hashAlgorithm;
	

	/**
	 * Must NOT be null. Must be SignatureAlgorithm.EmvRSA.
	 */
	private final transient SignatureAlgorithm signatureAlgorithm;

	
	/**
	 * Should be max 20 digits long.
	 */
	private final transient String pan;

	
	/**
	 * This value must be two bytes long, and should be a valid BCD value.
	 */
	private final transient byte[] certificateExpirationDate;

	
	/**
	 * This value must be three bytes long.
	 */
	private final transient byte[] certificateSerialNumber;
	
	
	/**
	 * Only used for card certificates.
	 * <br>
	 * Maximum length 999.
	 */
	private final transient byte[] staticAuthenticationData;

	
	/**
	 * Must NOT be null.
	 */
	private final transient ProtectedKey issuerPrivateKey;

	
	/**
	 * Number of length bytes, taken from the pad mode.
	 */
	private final transient int lengthBytes;

	
	/**
	 * '0': optional 00 padding.<br>
	 * '2': mandatory 80 padding, optional 00 padding.<br>
	 */
	private final transient char paddingMode;

	
	/**
	 * If NOT null, then modeFlag = GENERATE_CERTIFICATE_WITH_PROVIDED_PUBLIC_KEY.
	 */
	private final transient KeyPair iccKey;


	/**
	 * Options required to generate a key and cert.
	 * Could be:<br>
	 *<br>
	 * '0': Generate RSA key-set and certificate (using strong primes)<br>
	 * '1': Generate certificate with supplied public key.<br>
	 * '2': Generate RSA key-set and certificate (using standard primes)<br>
	 */
	private final transient char modeFlag;
	
	
	/**
     * This constructor should be used when a KeyPair doesn't already exist.
     * 
     * @param firmwareNumber (see: firmwareNumber)
     * @param modulusLength (see: modulusLength)
     * @param publicExponent (see: publicExponent)
     * @param padMode (see: paddingMode)
     * @param cardScheme (see: cardScheme)
     * @param pan (see: pan)
     */
    public Hsm9000RsaKeyAndCertCmdMsg(
            String firmwareNumber,
            RsaKeyType rsaKeyType,
            int modulusLength,
            byte[] publicExponent,
            PadMode padMode,
            ProtectedKey kek,
            boolean useStrongPrimes,
            CipherMode cipherMode,
            byte[] iv,
            EmvCertificateType emvCertificateType,
            CardScheme cardScheme,
            HashAlgorithm hashAlgorithm,
            SignatureAlgorithm signatureAlgorithm,
            String pan,
            byte[] certificateExpirationDate,
            byte[] certificateSerialNumber,
            byte[] staticAuthenticationData,
            ProtectedKey issuerPrivateKey,
            Integer lmkSet) throws SecureCryptoException
    {
        super(MSG_HDR, CMD_CODE, lmkSet);
        this.firmwareNumber = firmwareNumber;
        this.modulusLength = modulusLength;
        this.publicExponent = publicExponent;
        this.padMode = padMode;
        this.kek = kek;

        this.cipherMode = cipherMode;
        this.iv = iv;
        this.emvCertificateType = emvCertificateType;
        this.cardScheme = cardScheme;
        this.hashAlgorithm = hashAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
        this.pan = pan;
        this.certificateExpirationDate = certificateExpirationDate;
        this.certificateSerialNumber = certificateSerialNumber;
        this.staticAuthenticationData = staticAuthenticationData;
        this.issuerPrivateKey = issuerPrivateKey;

        // Both helpers throw SecureCryptoException for a null or unsupported padMode, so
        // construction fails before any data is built.
        this.lengthBytes = getLengthBytes(padMode);
        this.paddingMode = getPaddingMode(padMode);

        // This constructor never carries a key pair. makeData picks its branch from modeFlag, not
        // from iccKey.
        this.iccKey = null;

        if (useStrongPrimes) {
        	modeFlag = GENERATE_RSA_KEY_SET_AND_CERTIFICATE_USING_STRONG_PRIMES;
        } else {
        	modeFlag = GENERATE_RSA_KEY_SET_AND_CERTIFICATE_USING_STANDARD_PRIMES;
        }

        // Must stay last, because makeData reads every field set above, including modeFlag.
        makeData();
    }

	/**
     * This constructor should be used when it is desired to certify an existing KeyPair.
	 * 
	 * @param firmwareNumber (see: firmwareNumber)
	 * @param iccKey (see: iccKey)
	 * @param padMode (see: paddingMode)
	 * @param cardScheme (see: cardScheme)
	 * @param pan (see: pan)
	 * @throws SecureCryptoException if the ICC key has no Authentic Key or a parameter is not supported
	 */
	public Hsm9000RsaKeyAndCertCmdMsg(
			String firmwareNumber, 
			RsaKeyType rsaKeyType, 
			KeyPair iccKey, 
			PadMode padMode, 
			ProtectedKey kek, 
			CipherMode cipherMode, 
			byte[] iv, 
			EmvCertificateType emvCertificateType, 
			CardScheme cardScheme, 
			HashAlgorithm hashAlgorithm, 
			SignatureAlgorithm signatureAlgorithm, 
			String pan, 
			byte[] certificateExpirationDate, 
			byte[] certificateSerialNumber, 
			byte[] staticAuthenticationData, 
			ProtectedKey issuerPrivateKey,
			Integer lmkSet) throws SecureCryptoException 
	{
		super(MSG_HDR, CMD_CODE, lmkSet);
		this.firmwareNumber = firmwareNumber;
		this.iccKey = iccKey;
		this.padMode = padMode;
		this.kek = kek;
		
		this.cipherMode = cipherMode;
		this.iv = iv;
		this.emvCertificateType = emvCertificateType;
		this.cardScheme = cardScheme;
		this.hashAlgorithm = hashAlgorithm;
		this.signatureAlgorithm = signatureAlgorithm;
		this.pan = pan;
		this.certificateExpirationDate = certificateExpirationDate;
		this.certificateSerialNumber = certificateSerialNumber;
		this.staticAuthenticationData = staticAuthenticationData;
		this.issuerPrivateKey = issuerPrivateKey;

		this.lengthBytes = getLengthBytes(padMode);
		this.paddingMode = getPaddingMode(padMode);

		// iccKey itself must not be null. The authentic key is checked first because the key
		// length is taken from it.
		if(iccKey.getAuthenticKey() == null){
		     throw new SecureCryptoException("Supplied ICC key does not contain an Authentic Key");
		}
		// Used only by getModExpComponentLen. In this mode makeData neither range-checks nor
		// writes the key length.
		this.modulusLength = iccKey.getAuthenticKey().getKeySize();
		
		this.publicExponent = null;
		
		this.modeFlag = GENERATE_CERTIFICATE_WITH_PROVIDED_PUBLIC_KEY;

		// Must stay last, for the same reason as in the other constructor.
		makeData();
	}

	/**
	 * @return true if the firmware number is one of those whose response uses
	 * the '1.2' data layout.
	 */
	public boolean isFirmware1_2(){
		// A null firmwareNumber matches no entry and gives false.
		boolean isFirmware1_2 = false;
		for(String fw12 : FIRMWARE_NUMBER_1_2)
			isFirmware1_2 |= fw12.equals(this.firmwareNumber);
		
		return isFirmware1_2;
	}
	
	
	/**
	 * Builds the command data, either for generating a key set or for
	 * certifying a supplied key pair.
	 * 
	 * @throws SecureCryptoException if there is an error.
	 */
    private void makeData() throws SecureCryptoException {
	    // Modes '0' and '2' generate a key. Mode '1' certifies the supplied pair.
	    boolean generatingKey = modeFlag == GENERATE_RSA_KEY_SET_AND_CERTIFICATE_USING_STANDARD_PRIMES || modeFlag == GENERATE_RSA_KEY_SET_AND_CERTIFICATE_USING_STRONG_PRIMES;
	    // The order of the steps below is the field order of the command. Moving a step shifts
	    // every later field.
	    addSchemeId();
	    addCertificateType();
	    append(modeFlag);
	    append(PADDING_MANDATORY80_OPTIONAL00);
	    if( generatingKey ){
	        // Checked only when generating. For example, 1024 passes and 2048 fails.
	        if( modulusLength < 400 || modulusLength > 2040 ) {
	            throw new SecureCryptoException("Key Length must be between 400 and 2040, but modulusLength=" + modulusLength);
	        }
	        // Any of the low three bits set means the length is not a multiple of 8; for 1020,
	        // 1020 & 7 = 4.
	        if( ( modulusLength & 7 ) != 0 ) {
                throw new SecureCryptoException("Key Length must be a multiple of 8, but modulusLength=" + modulusLength);
            }
	        appendN(modulusLength, 4, false);
	    }
	    append("05");
	    append(';');
	    append(paddingMode);
	    // kek must not be null here.
	    final ThalesKey thalesKek = new ThalesKey(kek.getKeyValue(), kek.getSMExtension());
	    append(thalesKek.getKey());
	    addEncryptModeAndIv();
	    // This value is 0, 1 or 2, as returned by getLengthBytes.
	    appendN(lengthBytes, 1, false);
	    if( generatingKey ){
	        // The exponent is required when generating a key. Its length is written in four
	        // positions, which matches the 9999 limit.
	        ValueChecker.checkLength("Public Exponent", publicExponent, 1, 9999);
	        appendN(publicExponent.length, 4, false);
	        appendBinary(publicExponent);
	        append(';');
	    }
	    else {
	        // For a supplied pair, the private key is written with its length and a ';'. The
	        // public key follows with no length of its own.
	        final ProtectedKey iccPrivateKey = iccKey.getProtectedKey();
	        final AuthenticKey iccPublicKey = iccKey.getAuthenticKey();
	        final byte[] privateKeyBytes = iccPrivateKey.getKeyValue();
	        final byte[] publicKeyBytes = iccPublicKey.extractPublicKey();
	        ValueChecker.checkLength("Private Key", privateKeyBytes, 1, 9999);
	        appendN(privateKeyBytes.length, 4, false);
	        appendBinary(privateKeyBytes);
	        append(';');
	        appendBinary(publicKeyBytes);
	    }
	    addHashIdentifier();
	    addSignatureIdentifier();
	    addPan();
	    addCertExpiryDate();
	    addCertSerialNum();
	    // Adds static authentication data only for card certificates. The ';' after it is written
	    // in both cases.
	    optionalAddStaticAuthDataWithLength();
	    append(';');
	    addIssuerPrivateKeyWithFlagAndLength();
	    // Must come after every field has been appended.
	    finaliseData();
    }

	/** 
	 * Overrides getStatusCodeDescription() in order to add a description for response codes
	 * that are specific to this message.
	 * 
	 * @param statusCode
	 */
	@Override
	public String getStatusCodeDescription(int statusCode) {
        // Codes not listed here fall back to the standard PS9000 descriptions.
        switch (statusCode) {
        // It is important to add all error codes specific to this class here so that it is
        // easier to interpret them when debugging
        case 2:
            return "Public Key does not conform to encoding rules";
        case 3:
            return "Key Length error";
        case 4:
            return "Invalid Issuer Private Key Flag";
        case 5:
            return "Invalid Scheme ID, Cert. Type or Mode Flag";
        case 6:
            return "Invalid Hash or Signature Identifier";
        case 7:
            return "Public exponent length error";
        case 8:
            return "Supplied public exponent value is not allowed";
        case 9:
            return "Invalid Length Bytes value";
        case 0x10:
            return "KEK Parity Error";
        case 0x51:
            return "Invalid RSA Key Mode Flag";
        case 0x52:
            return "Invalid private key output format";
        case 0x53:
            return "Invalid Encrypt Mode";
        case 0x54:
            return "Invalid Padding Mode";
        case 0x55:
            return "Card Private Key Length error";
        case 0x56:
            return "Card Private Key error";
        case 0x57:
            return "Public key / Private key pair mismatch";
        case 0x58:
            return "Mandatory padding does not result in multiple of 8 bytes";
        case 0x59:
            return "Private Key provided is not Type 3 (ICC)";
        default:
            return PS9000StandardErrorMessages.getDescription(statusCode);
        }
    }

	/**
	 * @return length of each of the components of the modulus and public exponent
	 */
	public int getModExpComponentLen() {
		// Converts modulus bits to bytes, adds the length bytes, adds one for the mandatory 80
		// byte, then rounds up to a multiple of 8. Example: 1024 bits with L2_80 gives 128 + 2 + 1
		// = 131, rounded to 136; with L0_00 the result stays 128.
		int componentLen = this.modulusLength / 8;
		componentLen += this.lengthBytes;
		boolean mandatoryPadding = this.paddingMode == PADDING_MANDATORY80_OPTIONAL00;
		if (mandatoryPadding)
			componentLen++;
		return ((componentLen+7)/8)*8; // Length of component must be multiple of 8
	}
	
	private void addSchemeId() throws SecureCryptoException {
		// A null cardScheme throws NullPointerException from the switch, not
		// SecureCryptoException.
		switch (cardScheme) {
			case VSDC:
				append('0');
				break;
			case MasterCard:
				append('1');
				break;
			case AmericanExpress:
				append('2');
				break;
			default:
				throw new SecureCryptoException(
						"Card Scheme not supported: "+cardScheme);
		}
	}

	
	private void addCertificateType() throws SecureCryptoException {
		// A null emvCertificateType throws NullPointerException from the switch, not
		// SecureCryptoException.
		switch (emvCertificateType) {
			case CardCertificate:
				append('0');
				break;				
			case CardPINEnciphermentCertificate:
				append('1');
				break;				
			default:
				throw new SecureCryptoException(
						"EmvCertificateType not supported: "+emvCertificateType);
		}
	}
	
	
	private boolean isCbc() throws SecureCryptoException {
		boolean cbc;
		
		// A null cipherMode matches neither constant and ends in SecureCryptoException.
		if (CipherMode.CBC.equals(cipherMode)) {
			cbc = true;
		}
		else if (CipherMode.ECB.equals(cipherMode)) {
			cbc = false;
		}
		else {
			throw new SecureCryptoException("CipherMode not supported: "+cipherMode);
		}
		
		return cbc;
	}
	
	
	private void addEncryptModeAndIv() throws SecureCryptoException {
		boolean cbc = isCbc();
		
		if (cbc) {
			append('1');
			if (iv == null) {
				throw new SecureCryptoException(
						"IV is null, but it needs to be present because cipherMode=CBC");
			}
			// In CBC mode the IV must be exactly 8 bytes. In ECB mode the IV is ignored and may be
			// null.
			if (iv.length != 8) {
				throw new SecureCryptoException(
						"IV is not a multiple of 8 bytes in length.", 
						"IV="+ByteArrayUtilities.stringify_nospaces(iv));
			}
			appendBinary(iv);
		}
		else {
			append('0');
		}
	}

	
	private void addHashIdentifier() throws SecureCryptoException {
		if (HashAlgorithm.SHA1.equals(hashAlgorithm)) {
			append("01");
		}
		else {
			throw new SecureCryptoException("Only HashAlgorithm=SHA1 supported, not "+hashAlgorithm);
		}
	}

	
	private void addSignatureIdentifier() throws SecureCryptoException {
		if (SignatureAlgorithm.EmvRSA.equals(signatureAlgorithm)) {
			append("01");
		}
		else {
			throw new SecureCryptoException("Only SignatureAlgorithm=RSA supported, not "+signatureAlgorithm);
		}
	}

	private void addPan() throws SecureCryptoException {
		byte[] panBytes = pan==null ? null : pan.getBytes();
		ValueChecker.checkNumeric("PAN", panBytes, 0, 20);
		// Right-pads the PAN with F to 20 characters, so a 16-digit PAN gets four F's.
		// checkNumeric above limits it to 20 digits, so substring never cuts off digits.
		String panStr = (pan+"FFFFFFFFFFFFFFFFFFFF").substring(0, 20);
		append(panStr);
	}
	
	private void addCertExpiryDate() throws SecureCryptoException {
		// Must be exactly two bytes that pass the BCD check.
		ValueChecker.checkBCD("Certificate Expiry Date", certificateExpirationDate, 2);
		appendHex(certificateExpirationDate);
	}
	
	private void addCertSerialNum() throws SecureCryptoException {
		// Must be exactly three bytes.
		ValueChecker.checkLength("Certificate Serial Number", certificateSerialNumber, 3);
		appendHex(certificateSerialNumber);
	}

	private void optionalAddStaticAuthDataWithLength() throws SecureCryptoException {
		if (EmvCertificateType.CardCertificate.equals(emvCertificateType)) {
			// Card certificates need this data, though it may be empty. It is limited to 999 bytes
			// to fit the three-position length.
			ValueChecker.checkLength("Static Authentication Data", staticAuthenticationData, 0, 999);
			appendN(staticAuthenticationData.length, 3, false);
			appendBinary(staticAuthenticationData);
		}
	}

	private void addIssuerPrivateKeyWithFlagAndLength() throws SecureCryptoException {
		// getKeyBytes rejects a null key and a key value longer than 9999 bytes.
		byte[] keyDataAsBytes = getKeyBytes("Issuer Private Key", issuerPrivateKey);
		append("99"); // issuer private key flag
		appendN(keyDataAsBytes.length, 4, false);
		appendBinary(keyDataAsBytes);
	}

	
	private static char getPaddingMode(PadMode padMode) throws SecureCryptoException {
		char result;
		// Only the 00 or 80 suffix selects the padding mode here; the L0/L1/L2 prefix does not
		// matter. A null padMode falls through to the exception.
		if (PadMode.L0_00.equals(padMode) || PadMode.L1_00.equals(padMode) || PadMode.L2_00.equals(padMode)) {
			result = PADDING_OPTIONAL00;
		}
		else if (PadMode.L0_80.equals(padMode) || PadMode.L1_80.equals(padMode) || PadMode.L2_80.equals(padMode)) {
			result = PADDING_MANDATORY80_OPTIONAL00;
		}
		else {
			throw new SecureCryptoException(
					"Failed to extract paddingMode because padMode is "
							+ "not supported: " + padMode);
		}

		return result;
	}

	
	private static int getLengthBytes(PadMode padMode) throws SecureCryptoException {
		int result;
		// Only the L0/L1/L2 prefix matters here, giving 0, 1 or 2 length bytes.
		if (PadMode.L0_00.equals(padMode) || PadMode.L0_80.equals(padMode)) {
			result = 0;
		}
		else if (PadMode.L1_00.equals(padMode) || PadMode.L1_80.equals(padMode)) {
			result = 1;
		}
		else if (PadMode.L2_00.equals(padMode) || PadMode.L2_80.equals(padMode)) {
			result = 2;
		}
		else {
			throw new SecureCryptoException(
					"Failed to extract lengthBytes because padMode is "
							+ "not supported: " + padMode);
		}

		return result;
	}

	private static byte[] getKeyBytes(String name, Key key) throws SecureCryptoException {
		// The null check comes first so getKeyValue is never called on a null key.
		ValueChecker.checkNull(name, key);
		final byte[] keyDataAsBytes = key.getKeyValue();
		ValueChecker.checkLength(name, keyDataAsBytes, 0, 9999);
		return keyDataAsBytes;
	}
}
