package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.AuthenticKey;
import com.evvalio.securecrypto.CardScheme;
import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.EmvCertificateType;
import com.evvalio.securecrypto.HashAlgorithm;
import com.evvalio.securecrypto.Key;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.RsaKeyType;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.SignatureAlgorithm;
import com.evvalio.securecrypto.ValueChecker;

/**
 * Construction of the gDDA command.
 */
public class Hsm9000GenerateDdaDataCmdMsg extends HsmCommandMessage {

    private static final long serialVersionUID = -42249427445053748L;

    private static final String CMD_CODE = "KO";

    private static final String MSG_HDR = "gDDA";

    private final byte[] data;

    // Inputs
    private final transient RsaKeyType rsaKeyType;
    private final transient int keyLength;
    private final transient byte[] publicExponent;
    private final transient ProtectedKey kek;
    private final transient int lengthBytes;
    private final transient CipherMode cipherMode;
    private final transient byte[] iv;
    private final transient EmvCertificateType emvCertificateType;
    private final transient CardScheme cardScheme;
    private final transient HashAlgorithm hashAlgorithm;
    private final transient SignatureAlgorithm signatureAlgorithm;
    private final transient String pan;
    private final transient byte[] certificateExpirationDate;
    private final transient byte[] certificateSerialNumber;
    private final transient byte[] staticAuthenticationData;
    private final transient ProtectedKey issuerPrivateKey;
    private final transient ProtectedKey iccPrivateKey;
    private final transient AuthenticKey iccPublicKey;
    private final transient char modeFlag;

    // The command being built (i.e. not in serialisable data)
    private transient HsmCommandBuilder cmd;

    /**
     * Generates the MESSAGE HEADER and MESSAGE DATA portion of a gDDA HSM Command with modeFlag '0'
     *
     * @param rsaKeyType     determines the expected value in the PrivateKeyFormat field
     * @param keyLength      length of the key in bits
     * @param publicExponent Public Exponent
     * @param kek            Key Encryption Key
     * @param lengthBytes    Number of length bytes (0 to 2)
     * @param cipherMode     CBC or ECB
     * @param iv             Initialization Vector
     * @param emvCertificateType
     * @param cardScheme
     * @param hashAlgorithm
     * @param signatureAlgorithm
     * @param pan
     * @param certificateExpirationDate
     * @param certificateSerialNumber
     * @param staticAuthenticationData
     * @param issuerPrivateKey
     * @throws SecureCryptoException
     */
    public Hsm9000GenerateDdaDataCmdMsg(
            RsaKeyType rsaKeyType,
            int keyLength,
            byte[] publicExponent,
            ProtectedKey kek,
            int lengthBytes,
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
            ProtectedKey issuerPrivateKey) throws SecureCryptoException {

        // Only the serialised bytes in data survive serialisation; every input field is transient
        // and is used only while the constructor builds the command.
        super(MSG_HDR, CMD_CODE);

        /** This command message can have multiple 'use flags' */
        this.rsaKeyType = rsaKeyType;
        // Mode '0' has the HSM generate the ICC key pair, so no ICC keys are supplied and
        // addPublicKey is never reached.
        this.iccPrivateKey = null;
        this.iccPublicKey = null;
        this.keyLength = keyLength;
        this.publicExponent = publicExponent;
        this.kek = kek;
        this.lengthBytes = lengthBytes;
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
        this.modeFlag = '0';

        // Cook up the message
        makeData();
        // The whole command is built here, once, so any invalid input makes the constructor throw
        // and no half-built message exists.
        data = cmd.getBytes();
    }

    /**
     * Generates the MESSAGE HEADER and MESSAGE DATA portion of a
     * gDDA HSM Command with modeFlag '1'.
     *
     * @param rsaKeyType
     * @param iccPrivateKey
     * @param iccPublicKey       contributes a byte array to the command
     * @param kek
     * @param lengthBytes
     * @param cipherMode
     * @param emvCertificateType
     * @param cardScheme
     * @param hashAlgorithm
     * @param signatureAlgorithm
     * @param pan
     * @param certificateExpirationDate
     * @param certificateSerialNumber
     * @param staticAuthenticationData
     * @param issuerPrivateKey
     * @throws SecureCryptoException
     */
    public Hsm9000GenerateDdaDataCmdMsg(
            RsaKeyType rsaKeyType,
            ProtectedKey iccPrivateKey,
            AuthenticKey iccPublicKey,
            ProtectedKey kek,
            int lengthBytes,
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
            ProtectedKey issuerPrivateKey)
            throws SecureCryptoException {

        super(MSG_HDR, CMD_CODE);

        this.rsaKeyType = rsaKeyType;
        this.iccPrivateKey = iccPrivateKey;
        this.iccPublicKey = iccPublicKey;
        this.kek = kek;
        this.lengthBytes = lengthBytes;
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

        // Key length and public exponent are not used with an existing ICC key pair
        this.keyLength = 0;
        this.publicExponent = null;

        this.modeFlag = '1';

        // Cook up the message
        makeData();
        data = cmd.getBytes();
    }

    /**
     * @return 1 if the key type is CRT, otherwise 0; needed for the response parsers
     */
    public int getLengthCrtComponents() {
        // The response parsers use this as a flag: CRT gives 1 and any other key type gives 0.
        return rsaKeyType.equals(RsaKeyType.CRT) ? 1 : 0;
    }

    /**
     * @return length of the modulus and exponent, needed for the response parsers
     */
    public int getLengthModulusExponent() {
        int retVal = 0;
        if (rsaKeyType.equals(RsaKeyType.MODULUS_EXPONENT)) {
            // Only MODULUS_EXPONENT gives a non-zero value. Integer division rounds down. For
            // keyLength 1024: lengthBytes 0 gives 16 + (1016/64)*16 = 256, and lengthBytes 1 or 2
            // gives 16 + 16*16 = 272. In mode '1' keyLength is 0, so the result is always 16.
            retVal = 16 + ((keyLength + (8 * (lengthBytes - 1))) / 64) * 16;
        }
        return retVal;
    }

    //-------------------------------------------------------------------------

    /**
     * Construct the string or command message data
     *
     * @throws SecureCryptoException
     */
    private void makeData() throws SecureCryptoException {

        // Fields are appended in the exact order of the command layout, and nothing is tagged, so
        // moving or skipping any step shifts every later field.
        cmd = new HsmCommandBuilder();

        // Card scheme and certificate type
        addSchemeId();
        addCertificateType();

        // Mode flag followed by a fixed '2'
        cmd.appendB(modeFlag);
        cmd.appendB('2');

        // Key length (400-2040), only for mode '0' or '2'
        optionalAddKeyLength();
        addPrivateKeyOutputFormat();
        // The KEK value is appended raw, with no length, so a null kek fails here.
        cmd.appendB(kek.getKeyValue());
        // The cipher mode, IV and length bytes are written only for MODULUS_EXPONENT keys. A CRT
        // command has neither field.
        optionalAddEncryptModeAndIv();
        optionalAddLengthBytes();

        if (modeFlag == '0' || modeFlag == '2') {
            // Public Exponent
            addPublicExponentWithLength();
            cmd.appendB(';');
        }
        else {
            // Private key data with LENGTH
            addPrivateKeyAndLength();
            // The ';' separates the variable-length private key from the public key. Mode '0' uses
            // the same separator after the exponent.
            cmd.appendB(';');
            // Public Key data
            addPublicKey();
        }

        addHashIdentifier();
        addSignatureIdentifier();
        addPan();
        addCertExpiryDate();

        //Certificate Serial Number
        addCertSerialNum();

        //Static Authentication Data Length»
        optionalAddStaticAuthDataWithLength();
        // This separator is written even when the static authentication data block is left out.
        cmd.appendB(';');
        addIssuerPrivateKeyWithFlagAndLength();
    }

    /**
     * Add Scheme Id 0=VSDC, 1=MasterCard or 2=American Express to the
     * command data
     *
     * @throws SecureCryptoException
     */
    private void addSchemeId() throws SecureCryptoException {
        switch (cardScheme) {
            case VSDC:
                cmd.appendB('0');
                break;
            case MasterCard:
                cmd.appendB('1');
                break;
            case AmericanExpress:
                cmd.appendB('2');
                break;
            default:
                throw new SecureCryptoException(
                        "Card Scheme not supported: " + cardScheme);
        }
    }

    /**
     * Add Card Certificate 0, Card+PIN Encipherment Certificate 1,
     * to the command data
     *
     * @throws SecureCryptoException
     */
    private void addCertificateType()
            throws SecureCryptoException {

        switch (emvCertificateType) {

            case CardCertificate:
                cmd.appendB('0');
                break;

            case CardPINEnciphermentCertificate:
                cmd.appendB('1');
                break;

            default:
                throw new SecureCryptoException(
                        "EmvCertificateType not supported: " + emvCertificateType);
        }
    }

    private void optionalAddKeyLength() throws SecureCryptoException {

        if (modeFlag == '0' || modeFlag == '2') {
            // The range is inclusive: 400 and 2040 pass, 2048 fails.
            if (keyLength < 400 || keyLength > 2040) {
                throw new SecureCryptoException(
                        "Key Length must be between 400 and 2040, " +
                                "but keyLength=" + keyLength);
            }
            // The low three bits must be clear. For example, 1024 passes and 1028 fails.
            if ((keyLength & 0x007) != 0) {
                throw new SecureCryptoException(
                        "Key Length must be a multiple of 8, but keyLength=" + keyLength);
            }
            // It is written as a four-position numeric field, for example 1024 gives "1024".
            cmd.appendN4(keyLength);
        }
    }

    /**
     * Add either a CRT (03) or Modulus/Exponent  (04) to the command data
     *
     * @throws SecureCryptoException
     */
    private void addPrivateKeyOutputFormat() throws SecureCryptoException {
        switch (rsaKeyType) {
            case CRT:
                cmd.appendH("03");
                break;
            case MODULUS_EXPONENT:
                cmd.appendH("04");
                break;
            default:
                throw new SecureCryptoException(
                        "RsaKeyType not supported: " + rsaKeyType);
        }
    }

    /**
     * Add cipher Mode (CBC or ECB)
     * Modes: 0 ECB mode,
     * 1 CBC mode with the given Initialization Vector
     *
     * @throws SecureCryptoException
     */
    private void optionalAddEncryptModeAndIv() throws SecureCryptoException {
        if (RsaKeyType.MODULUS_EXPONENT.equals(rsaKeyType)) {
            if (CipherMode.ECB.equals(cipherMode)) {
                // In ECB mode no IV follows, and any iv passed in is ignored.
                cmd.appendB('0');
            }
            else if (CipherMode.CBC.equals(cipherMode)) {
                cmd.appendB('1');
                if (iv == null) {
                    throw new SecureCryptoException(
                            "IV is null, but it needs to be present because cipherMode=CBC");
                }
                // The IV must be exactly 8 bytes, not just a multiple of 8.
                if (iv.length != 8) {
                    throw new SecureCryptoException(
                            "IV is not a multiple of 8 bytes in length. IV=" +
                                    ByteArrayUtilities.stringify_nospaces(iv));
                }
                cmd.appendB(iv);
            }
            else {
                throw new SecureCryptoException(
                        "cipherMode is not supported: " + cipherMode);
            }
        }
    }

    /**
     * Add Public Exponent
     *
     * @throws SecureCryptoException
     */
    private void addPublicExponentWithLength() throws SecureCryptoException {
        // The upper limit 9999 is the largest length that fits the four-digit length prefix.
        ValueChecker.checkLength("Public Exponent", publicExponent, 1, 9999);
        cmd.appendN4(publicExponent.length);
        cmd.appendB(publicExponent);
    }

    /**
     * "01" = SHA-1, the only supported hash algorithm
     *
     * @throws SecureCryptoException
     */
    private void addHashIdentifier() throws SecureCryptoException {
        if (HashAlgorithm.SHA1.equals(hashAlgorithm)) {
            cmd.appendH("01");
        }
        else {
            throw new SecureCryptoException(
                    "Only HashAlgorithm=SHA1 supported, not " + hashAlgorithm);
        }
    }

    /**
     * Signature Identifier is 1, i.e. RSA
     *
     * @throws SecureCryptoException
     */
    private void addSignatureIdentifier() throws SecureCryptoException {
        if (SignatureAlgorithm.EmvRSA.equals(signatureAlgorithm)) {
            cmd.appendH("01");
        }
        else {
            throw new SecureCryptoException(
                    "Only SignatureAlgorithm=RSA supported, not " + signatureAlgorithm);
        }
    }

    private void addPan() throws SecureCryptoException {
        // The PAN bytes come from the platform default charset and must be decimal digits, at most
        // 20.
        byte[] panBytes = (pan == null) ? null : pan.getBytes();
        ValueChecker.checkNumeric("PAN", panBytes, 0, 20);
        // The PAN is right-padded with 'F' to exactly 20 characters. For example, a 16-digit PAN
        // gets "FFFF" appended.
        String panStr = ((pan + "FFFFFFFFFFFFFFFFFFFF").substring(0, 20));
        cmd.appendH(panStr);
    }

    private void addCertExpiryDate() throws SecureCryptoException {
        ValueChecker.checkBCD("Certificate Expiry Date", certificateExpirationDate, 2);
        // Two BCD bytes become four digit characters, for example {0x12, 0x25} gives "1225".
        // Because BCD holds only digits, no case conversion is needed here.
        String expiryDateBCD = ByteArrayUtilities.stringify_nospaces(certificateExpirationDate);
        cmd.appendH(expiryDateBCD);
    }

    private void addCertSerialNum() throws SecureCryptoException {
        //Certificate Serial Number
        ValueChecker.checkLength("Certificate Serial Number", certificateSerialNumber, 3);
        // Three bytes give six hex characters. They are upper-cased because a serial number can
        // contain A–F.
        String serialNumHex = ByteArrayUtilities.stringify_nospaces(certificateSerialNumber).toUpperCase();
        cmd.appendH(serialNumHex);
    }

    private void optionalAddStaticAuthDataWithLength() throws SecureCryptoException {
        // Only the Card Certificate carries static authentication data. For the PIN encipherment
        // certificate the field and its length are left out.
        if (EmvCertificateType.CardCertificate.equals(emvCertificateType)) {
            //Static Authentication Data Length»
            ValueChecker.checkLength("Static Authentication Data", staticAuthenticationData, 0, 999);
            // The three-digit length allows 0 to 999 bytes, so an empty array is sent as "000"
            // with no data.
            cmd.appendN3(staticAuthenticationData.length);
            cmd.appendB(staticAuthenticationData);
        }
    }

    private void addIssuerPrivateKeyWithFlagAndLength() throws SecureCryptoException {
        byte[] keyDataAsBytes = getKeyBytes("Issuer Private Key", this.issuerPrivateKey);

        // Issuer private key flag
        cmd.appendH("99");

        cmd.appendN4(keyDataAsBytes.length); // «RSA Private Key Length»
        cmd.appendB(keyDataAsBytes);
    }

    private void addPrivateKeyAndLength() throws SecureCryptoException {
        byte[] privateKeyBytes = getKeyBytes("Private Key", this.iccPrivateKey);

        cmd.appendN4(privateKeyBytes.length); // «RSA Private Key Length»
        cmd.appendB(privateKeyBytes);
    }

    private void addPublicKey() throws SecureCryptoException {
        // The public key goes in without a length prefix, unlike the private keys. Its encoding
        // has to carry its own length.
        byte[] publicKeyBytes = iccPublicKey.extractPublicKey();
        cmd.appendB(publicKeyBytes);
    }

    private void optionalAddLengthBytes() throws SecureCryptoException {
        if (RsaKeyType.MODULUS_EXPONENT.equals(rsaKeyType)) {
            // Only 0, 1 or 2 are accepted, and the value is sent as a single digit.
            if (lengthBytes < 0 || lengthBytes > 2) {
                throw new SecureCryptoException(
                        "Length bytes must be between 0 and 2, and not: " + lengthBytes);
            }
            cmd.appendN1(lengthBytes);
        }
    }

    private static byte[] getKeyBytes(String name, Key key)
            throws SecureCryptoException {

        ValueChecker.checkNull(name, key);
        byte[] keyDataAsBytes = key.getKeyValue();
        // The upper limit 9999 matches the four-digit «RSA Private Key Length» prefix written by
        // the callers.
        ValueChecker.checkLength(name, keyDataAsBytes, 0, 9999);

        return keyDataAsBytes;
    }

    //-------------------------------------------------------------------------

    @Override
    byte[] getData() throws HsmException {
        return data;
    }

    @Override
    void setData(byte[] data) throws HsmException {
        // The command bytes are fixed at construction and cannot be replaced.
        throw new HsmException("Not implemented");
    }

}
