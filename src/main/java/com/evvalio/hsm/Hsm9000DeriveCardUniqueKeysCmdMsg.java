package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import java.io.ByteArrayOutputStream;

/**
 * This command is used to derive different unique (Card Individual Keys) keys from a single Master/BDK key. These keys are required in Transaction processing.
 * This command creates unique keys based on a value obtained from a Derivation Data field.
 * The command accepts the supplied Derivation Data value as is. Errors can be introduced when required data, for example, the PAN, is omitted from the field.
 * 
 */
public class Hsm9000DeriveCardUniqueKeysCmdMsg extends HsmCommandMessage {

    /**
     * Fields below are written in a fixed order. Each check runs before its field is appended, so
     * bad input throws before anything is returned.
     */
    private static final String MSG_HEADER = "dcuk";
    private static final String CMD_CODE = "KI";

    /*
     * Derivation Key Methods
     */
    public static final char EMV_OPTION_A_DERIVATION_METHOD = 'A';
    public static final char EMV_OPTION_B_DERIVATION_METHOD = 'B';

    /**
     * Common Practice Scheme Derivation method
     */
    public static final char EMV_CPS_DERIVATION_METHOD = 'C';

    /**
     * Derivation method for DCVV (16 bytes)
     */
    public static final char DCVV_16BYTE_DERIVATION_METHOD = '2';

    /**
     * Derivation method for DCVV (24 bytes)
     */
    public static final char DCVV_24BYTE_DERIVATION_METHOD = '3';

    private final byte[] data;

    /**
     * Construct an instance.
     * 
     * @param rkuStr : The Refined Key Usage to use/set. Valid values are: 109/209/509/207/309/709
     * @param masterKeyUnderLMK : Must be a key of length >= 16 bytes.
     * @param keyDerivationMethod : Method to be used to derive a unique key. Valid values: EMV_OPTION_A_DERIVATION_METHOD, EMV_OPTION_B_DERIVATION_METHOD, EMV_CPS_DERIVATION_METHOD etc.
     * @param derivationData : Rules for the derivation data are different depending on derivationMethod used.
     * For methods 'A' and 'B': must be composed of characters 0-9 only.
     * For methods '2' and '3': must be exactly 20 characters long and be composed of characters 0-9 only.
     * For method 'C': must be exactly 6 bytes long.
     * @param kekUnderLmk
     * @throws SecureCryptoException
     */
    public Hsm9000DeriveCardUniqueKeysCmdMsg(String rkuStr,
            String masterKeyUnderLMK, char keyDerivationMethod, byte[] derivationData,
            String kekUnderLmk) throws SecureCryptoException {
        super(MSG_HEADER, CMD_CODE);
        // Build message
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Refined Key Usage
        if (rkuStr.equals("109") || rkuStr.equals("209") || rkuStr.equals("309") || rkuStr.equals("509") || rkuStr.equals("709") || rkuStr.equals("207")) {
            // Only these six usage codes are accepted. Anything else, including an empty string,
            // throws.
            append(out, rkuStr);
        } else {
            throw new SecureCryptoException("Invalid RefinedKeyUsage: " + rkuStr);
        }

        // Master Key
        checkInputKey("Master Key", masterKeyUnderLMK);
        // The key must parse completely as a ThalesKey and report a size of at least 128.
        append(out, masterKeyUnderLMK);

		/*
         * Input Data
		 */
        // Input Data == Derivation Method + Derivation Data
        // Derivation Method
        switch (keyDerivationMethod) {
            case DCVV_16BYTE_DERIVATION_METHOD:
            case DCVV_24BYTE_DERIVATION_METHOD:
                // DCVV methods need exactly 20 bytes, and every byte must be a digit.
                checkDerivationDataLength(20, derivationData);
                checkDerivationData("0123456789", derivationData);
                break;
            case EMV_OPTION_A_DERIVATION_METHOD:
            case EMV_OPTION_B_DERIVATION_METHOD:
                // Options A and B accept digits of any length, including none.
                checkDerivationData("0123456789", derivationData);
                break;
            case EMV_CPS_DERIVATION_METHOD:
                // CPS checks only the length. All six bytes may take any value.
                checkDerivationDataLength(6, derivationData);
                break;
            default:
                throw new SecureCryptoException("Invalid Key Derivation Method: " + keyDerivationMethod);
        }
        // The method character precedes the derivation data. The data is copied as given, with no
        // padding or conversion.
        append(out, keyDerivationMethod + "");

        // Derivation Data
        out.write(derivationData, 0, derivationData.length);

        // MAC Flag (none)
        append(out, ";");

        // Key Encrypting Key
        checkInputKey("KEK", kekUnderLmk);
        append(out, kekUnderLmk);

        // Mode
        append(out, "X");

        // Key type flag
        append(out, "1");

        data = out.toByteArray();
    }

    @Override
    byte[] getData() throws HsmException {
        return data;
    }

    @Override
    void setData(byte[] data) throws HsmException {
        throw new HsmException("Not implemented");
    }

    private static void append(ByteArrayOutputStream out, String str) {
        // The byte count written is the string's character count.
        out.write(str.getBytes(), 0, str.length());
    }

    private static void checkInputKey(String keyName, String keyUnderLmk) throws SecureCryptoException {
        int keyCharSize = keyUnderLmk.length();

        ThalesKey thalesKey = new ThalesKey(keyUnderLmk);
        // The key is valid only if ThalesKey consumed every character. Trailing text is treated as
        // invalid.
        if (thalesKey.getCharsRead() != keyCharSize) {
            throw new SecureCryptoException(keyName + " is not a valid Thales key: " + keyUnderLmk);
        }
        if (thalesKey.getKeySize() < 128) {
            throw new SecureCryptoException(keyName + " is too short: " + keyUnderLmk);
        }
    }

    private static void checkDerivationDataLength(int reqdLength, byte[] derivationData) throws SecureCryptoException {
        // A required length of zero or below turns this check off.
        if (reqdLength > 0 && derivationData.length != reqdLength) {
            throw new SecureCryptoException("Derivation Data is the wrong length.  Expected length=" + reqdLength + ", but got derivationData= " + new String(derivationData));
        }
    }

    private static void checkDerivationData(String allowedChars, byte[] derivationData) throws SecureCryptoException {
        for (byte b : derivationData) {
            // Each byte is compared as a character. So any byte outside the allowed set, including
            // a negative one, is rejected.
            char c = (char) b;
            if (allowedChars.indexOf(c) < 0) {
                throw new SecureCryptoException("Illegal character found in Derivation Data.  Allowed chars=" + allowedChars + ", but got derivationData=" + new String(derivationData));
            }
        }
    }

}
