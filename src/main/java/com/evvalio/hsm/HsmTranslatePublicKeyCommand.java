/*
 * Builds the command for translating a public key. The caller's bytes are parsed into a MAC and a
 * DER-encoded key, which are appended in that order, followed by a '~' marker when an LMK set is
 * given. finaliseData then closes the message.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesNativePublicKey;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

public class HsmTranslatePublicKeyCommand extends ThalesCommandMessage {

    private static final String MSG_HDR     = "trCK";
    private static final String CMD_CODE    = "EU";


    /**
     * Passes a null LMK set, so no '~' marker is added.
     */
    public HsmTranslatePublicKeyCommand(byte[] publicKey) throws SecureCryptoException {
        this(publicKey, null);
    }


    public HsmTranslatePublicKeyCommand(byte[] publicKey, Integer lmkSet) throws SecureCryptoException {
        super(MSG_HDR, CMD_CODE, lmkSet);

        if ( publicKey == null ) {
            throw new SecureCryptoException("No public key supplied");
        }

        // The MAC must be appended before the DER key.
        ThalesNativePublicKey pubKey = new ThalesNativePublicKey(publicKey);
        byte[] mac      = pubKey.getMac();
        byte[] derKey   = pubKey.getDerPublicKeyBytes();

        appendBinary(mac);
        appendBinary(derKey);

        if ( lmkSet != null ) {
            append('~');
        }

        finaliseData();
    }


    /**
     * Status codes 1 and 4 have specific texts; all other codes come from the standard error
     * table.
     */
    public String getStatusCodeDescription(int statusCode) {
        
        switch (statusCode) {
            case 1:
                return "MAC verification failure";
            case 4:
                return "Public key does not confirm to the encoding rules";
            default:
                return RG7000StandardErrorMessages.getDescription(statusCode);
        }
    }
}
