package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

/**
 * This command is used to export a symmetric key encrypted under a local master key (LMK) into the same key encrypted under a zone master key (ZMK).
 * 
 */
public class Hsm9000ExportKeyCmdMsg extends Hsm9000GenericKeyCmdMsg {

    private static final long serialVersionUID = -2560990095373676432L;
    private static final String MSG_HEADER = "expK";
    private static final String CMD_CODE = "A8";

    /**
     * Construct an instance using the supplied parameters.
     * 
     * @param keyType
     * @param keyData
     * @param zmkUnderLmk
     * @param exportToUorTScheme
     * @throws SecureCryptoException
     */
    public Hsm9000ExportKeyCmdMsg(String keyType, byte[] keyData, byte[] zmkUnderLmk, boolean exportToUorTScheme) throws SecureCryptoException {
        // The output scheme is fixed from the key's length before the superclass builds the
        // message.
        super(MSG_HEADER, CMD_CODE, keyType, keyData, zmkUnderLmk, getOutputKeyScheme(keyData, exportToUorTScheme));
    }

    /**
     * Construct an instance using the supplied parameters.
     * 
     * @param keyType
     * @param keyData
     * @param zmkUnderLmk
     * @throws SecureCryptoException
     */
    public Hsm9000ExportKeyCmdMsg(String keyType, byte[] keyData, byte[] zmkUnderLmk) throws SecureCryptoException {
        // This defaults to the X or Y schemes for double- and triple-length keys.
        this(keyType, keyData, zmkUnderLmk, false);
    }

    private static char getOutputKeyScheme(byte[] keyToExport, boolean exportToUorTScheme) throws SecureCryptoException {
        // Only lengths 16, 33 and 49 are accepted. The flag changes the result only for 33 and 49,
        // and a 16-length key always gets 'Z'.
        switch (keyToExport.length) {
            case 16:
                return 'Z';
            case 33:
                return exportToUorTScheme ? 'U' : 'X';
            case 49:
                return exportToUorTScheme ? 'T' : 'Y';
            default:
                throw new SecureCryptoException("Key to export has an invalid length");
        }
    }
}
