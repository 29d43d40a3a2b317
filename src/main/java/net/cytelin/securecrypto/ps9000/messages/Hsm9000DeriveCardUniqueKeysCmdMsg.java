/*
 * Builds a KI request that derives card keys from a wrapped master key. It checks the usage code,
 * both wrapped keys and the derivation data against the chosen method. It then appends the usage
 * code, master key, method character, raw derivation data, a ';', the KEK and the fixed "X1" tail
 * before finalising. A failed check throws SecureCryptoException before finaliseData runs.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 *
 * Encapsulates a KI command to the HSM.
 *
 */
public class Hsm9000DeriveCardUniqueKeysCmdMsg extends ThalesCommandMessage {

    private static final String MSG_HEADER = "dcuk";
    private static final String CMD_CODE = "KI";

    /**
     * The chosen character is appended unchanged as the method field.
     */
    public static final char EMV_OPTION_A_DERIVATION_METHOD = 'A';
    public static final char EMV_OPTION_B_DERIVATION_METHOD = 'B';
    public static final char EMV_CPS_DERIVATION_METHOD = 'C';
    public static final char DCVV_16BYTE_DERIVATION_METHOD = '2';
    public static final char DCVV_24BYTE_DERIVATION_METHOD = '3';

    public Hsm9000DeriveCardUniqueKeysCmdMsg(final String rkuStr,
                                             final String masterKeyUnderLMK,
                                             final char keyDerivationMethod,
                                             final byte[] derivationData,
                                             final String kekUnderLmk,
                                             final Integer lmkSet)
            throws SecureCryptoException {
        super(MSG_HEADER, CMD_CODE, lmkSet);

        if (!rkuStr.equals("109")
                && !rkuStr.equals("209")
                && !rkuStr.equals("309")
                && !rkuStr.equals("509")
                && !rkuStr.equals("709")
                && !rkuStr.equals("207")) {
            throw new SecureCryptoException("Invalid RefinedKeyUsage: " + rkuStr);
        }

        append(rkuStr);

        checkInputKey("Master Key", masterKeyUnderLMK);
        append(masterKeyUnderLMK);

        // A and B accept digits of any length, including none; C needs exactly 6 bytes of any
        // value; 2 and 3 need exactly 20 digits.
        switch(keyDerivationMethod) {
            case EMV_OPTION_A_DERIVATION_METHOD:
            case EMV_OPTION_B_DERIVATION_METHOD:
                checkDerivationData("0123456789", derivationData);
                break;

            case EMV_CPS_DERIVATION_METHOD:
                checkDerivationDataLength(6, derivationData);
                break;

            case DCVV_16BYTE_DERIVATION_METHOD:
            case DCVV_24BYTE_DERIVATION_METHOD:
                checkDerivationDataLength(20, derivationData);
                checkDerivationData("0123456789", derivationData);
                break;

            default:
                throw new SecureCryptoException("Invalid Key Derivation Method: " + keyDerivationMethod);
        }

        // The method and data are written only after validation passes, and the data goes out as
        // raw bytes with no length prefix.
        append(keyDerivationMethod);
        appendBinary(derivationData);
        append(';');
        checkInputKey("KEK", kekUnderLmk);
        append(kekUnderLmk);
        // 'X' and '1' are fixed trailing fields written for every request.
        append('X');
        append('1');

        finaliseData();
    }

    @Override
    public String getStatusCodeDescription(final int statusCode) {
        switch (statusCode) {
            case 2:
                return "Invalid Mode Flag field";
            case 4:
                return "Unrecognised key derivation method";
            case 5:
                return "Invalid MK type";
            case 6:
                return "Invalid MK type or Derivation Data for Derivation Method";
            case 16:
                return "MK Parity Error";
            case 17:
                return "KEK parity error";
        }

        return PS9000StandardErrorMessages.getDescription(statusCode);
    }

    private static void checkInputKey(final String keyName,
                                      final String keyUnderLmk)
            throws SecureCryptoException {
        // A key string passes only if ThalesKey consumes every one of its characters, so trailing
        // text is rejected, and its reported key size must be at least 128.
        int keyCharSize = keyUnderLmk.length();
        ThalesKey thalesKey = new ThalesKey(keyUnderLmk);

        if (thalesKey.getCharsRead() != keyCharSize) {
            throw new SecureCryptoException(keyName + " is not a valid Thales key", keyName + ": " + keyUnderLmk);
        }
        else if (thalesKey.getKeySize() < 128) {
            throw new SecureCryptoException(keyName + " is too short", keyName + ": " + keyUnderLmk);
        }
    }

    private static void checkDerivationDataLength(final int reqdLength,
                                                  final byte[] derivationData)
            throws SecureCryptoException {
        // A reqdLength of 0 or less skips the check.
        if (reqdLength > 0 && derivationData.length != reqdLength) {
            throw new SecureCryptoException("Derivation Data is the wrong length.  Expected length=" + reqdLength,
                                            "derivationData= " + new String(derivationData));
        }
    }

    private static void checkDerivationData(final String allowedChars,
                                            final byte[] derivationData)
            throws SecureCryptoException {
        for (byte b : derivationData) {
            // The cast extends the byte's sign, so bytes 0x80 and above become chars outside ASCII
            // and never match allowedChars.
            char c = (char)b;
            if (allowedChars.indexOf(c) < 0) {
                throw new SecureCryptoException("Illegal character found in Derivation Data.  Allowed chars=" + allowedChars,
                                                "derivationData=" + new String(derivationData));
            }
        }
    }
}
