/*
 * Builds the import-key command by passing a fixed header and command code, the key type, and the
 * key and ZMK data to the generic key base class, with the output key scheme chosen from the
 * length of the key being imported.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

public class Hsm9000ImportKeyCmdMsg extends Hsm9000GenericKeyCmdMsg {

    private static final long serialVersionUID = -8267526426565915964L;

    private static final String MSG_HEADER = "impK";

    private static final String CMD_CODE = "A6";

    public Hsm9000ImportKeyCmdMsg(final String keyType, final byte[] keyToImportData, final byte[] zmkData)
            throws SecureCryptoException {

        super(MSG_HEADER, CMD_CODE, keyType, keyToImportData, zmkData, getOutputKeyScheme(keyToImportData));
    }

    private static char getOutputKeyScheme(final byte[] keyToImport) throws SecureCryptoException {

        // Only lengths 16, 33 and 49 map to a scheme, and any other length, including empty,
        // throws.
        switch (keyToImport.length) {
            case 16:
                return 'Z';
            case 33:
                return 'U';
            case 49:
                return 'T';
            default:
                throw new SecureCryptoException("Key to import has an invalid length");
        }

    }

}
