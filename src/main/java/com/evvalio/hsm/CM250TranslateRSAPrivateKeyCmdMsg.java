/*
 * Builds the ZY command that sends an RSA private key to the module: a 4-wide length field, the
 * raw key bytes, then an optional '%' and one digit naming the destination delimiter.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

public class CM250TranslateRSAPrivateKeyCmdMsg extends ThalesCommandMessage {
    private static final String MSG_HDR  = "pkTr";
    private static final String CMD_CODE = "ZY";

    public  CM250TranslateRSAPrivateKeyCmdMsg(byte[] privateKeyBytes)
        throws SecureCryptoException
    {
        // A delimiter of 0 means no '%' suffix is written.
        this(privateKeyBytes, 0);
    }

    public  CM250TranslateRSAPrivateKeyCmdMsg(byte[] privateKeyBytes, int destDelimiter)
        throws SecureCryptoException
    {
        super(MSG_HDR, CMD_CODE);

        // Append the length of the privateKey
        appendN(privateKeyBytes.length, 4, false);
        // Append the actual privateKey
        appendBinary(privateKeyBytes);
        // Add the destination delimiter if any
        if (destDelimiter != 0) {
            // '%' followed by the delimiter as a single digit character
            this.append('%');
            // This gives a digit only for 0 to 9; for example, 2 appends '2', so the tail reads
            // "%2".
            this.append((char) ('0' + destDelimiter));
        }
        finaliseData();
    }

    @Override
    public String getStatusCodeDescription(int code) {
        String desc;

        switch (code) {
        // This is the only branch, so every code is looked up in the standard error table.
        default:
            desc = RG7000StandardErrorMessages.getDescription(code);
            break;
        }

        return desc;
    }
}
