package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 * Instances of this command message are used to translate DES key from variant under old LMK to variant under new LMK.
 * <p>
 * The keys can be single, double or triple length. This uses the BW command.
 */

public class HsmDesMigrateOldToNewLmkCmdMsg extends ThalesCommandMessage {

    private static final String MSG_HEADER = "tDMK";
    private static final String CMD_CODE = "BW";

    /**
     * 
     * @param keyData
     *            The variant encrypted key which is to be migrated.
     * @param rku
     *            The variant digit followed by the 2-character key type code.
     * @param lmkSet
     *            Integer identifying the LMK set
     * @throws SecureCryptoException
     */
    public HsmDesMigrateOldToNewLmkCmdMsg(
            String keyData,
            String rku,
            Integer lmkSet)
            throws SecureCryptoException {

        // The first constructor passes lmkSet through as given; the second always passes null.
        super(MSG_HEADER, CMD_CODE, lmkSet);

        // Construct the key type flag
        // 0 means single length key
        // 1 means double length key
        // 2 means triple length key
        int keyBitSize = (new ThalesKey(keyData)).getKeySize();
        // Key size in bits maps to the length flag: 64 gives '0', 128 gives '1', 192 gives '2'.
        char keyLengthFlag = (char) ('0' + (keyBitSize / 64 - 1));

        // Field order is fixed: "FF", the length flag, the key, ";" and then the RKU.
        append("FF");
        append(keyLengthFlag);
        append(keyData);
        append(";");
        append(rku);

        finaliseData();
    }

    /**
     * The RKU is built and validated before this(...) runs, so an invalid pair or variant throws
     * before any header is written.
     */
    public HsmDesMigrateOldToNewLmkCmdMsg(
            String keyData,
            int lmkPair,
            int variant)
            throws SecureCryptoException {
        // RKU for the options field is a concatenation of the variant character and
        // the 2 char representation of the key type code.
        this(keyData, rkuFromLmkPairAndVariant(lmkPair, variant), null);
    }

    public String getStatusCodeDescription(int code) {
        String desc;

        switch (code) {
        default:
            desc = RG7000StandardErrorMessages.getDescription(code);
            break;
        }

        return desc;
    }



    /**
     * Builds the RKU from an LMK pair and a variant.
     * 
     * @param lmkPair
     *            LMK Pair
     * @param variant
     *            the variant
     * @return a RKU
     */
    private static String rkuFromLmkPairAndVariant(int lmkPair, int variant)
            throws SecureCryptoException {

        String keyTypeCode = null;
        // Only pairs 4, 6 and the even values 14 to 38 are accepted, mapped to hex codes "00" to
        // "0E"; 8, 10, 12 and odd values are rejected.
        switch (lmkPair) {
        case 4:
            keyTypeCode = "00";
            break;
        case 6:
            keyTypeCode = "01";
            break;
        case 14:
            keyTypeCode = "02";
            break;
        case 16:
            keyTypeCode = "03";
            break;
        case 18:
            keyTypeCode = "04";
            break;
        case 20:
            keyTypeCode = "05";
            break;
        case 22:
            keyTypeCode = "06";
            break;
        case 24:
            keyTypeCode = "07";
            break;
        case 26:
            keyTypeCode = "08";
            break;
        case 28:
            keyTypeCode = "09";
            break;
        case 30:
            keyTypeCode = "0A";
            break;
        case 32:
            keyTypeCode = "0B";
            break;
        case 34:
            keyTypeCode = "0C";
            break;
        case 36:
            keyTypeCode = "0D";
            break;
        case 38:
            keyTypeCode = "0E";
            break;
        default:
            throw new SecureCryptoException("Invalid LMK Pair: " + lmkPair);
        }

        // The variant must fit one decimal digit so the RKU stays three characters.
        if (variant < 0 || variant > 9) {
            throw new SecureCryptoException("Invalid variant: " + variant);
        }

        // For example pair 14 with variant 3 gives "302".
        return variant + keyTypeCode;
    }
}
