/*
 * Builds the command for translating a secret key. The inherited builder is given a fixed header
 * and command code, then the key's length and its bytes are appended, and finaliseData closes the
 * message. Only status codes from the standard error table are described.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

public class HsmTranslatePrivateKeyCommand extends ThalesCommandMessage {

    private static final String MSG_HDR               = "trPK";
    private static final String CMD_CODE              = "EM";
    private static final int    SECRET_KEY_LENGTH_SIZE = 4;


    /**
     * Passes a null LMK set to the full constructor.
     */
    public HsmTranslatePrivateKeyCommand(byte[] secretKey) throws SecureCryptoException {
        this(secretKey, null);
    }


    public HsmTranslatePrivateKeyCommand(byte[] secretKey, Integer lmkSet) throws SecureCryptoException {
        super(MSG_HDR, CMD_CODE, lmkSet);

        // A missing key is rejected only after the base class has been created.
        if ( secretKey == null ) {
            throw new SecureCryptoException("No secret key supplied");
        }


        // The length field is 4 positions wide and must come before the key bytes. finaliseData
        // must be called last, after all appends.
        appendN(secretKey.length, SECRET_KEY_LENGTH_SIZE, false);
        appendBinary(secretKey);

        finaliseData();
    }


    public String getStatusCodeDescription(int statusCode) {
        
        switch (statusCode) {
            default:
                return RG7000StandardErrorMessages.getDescription(statusCode);
        }
    }
}
