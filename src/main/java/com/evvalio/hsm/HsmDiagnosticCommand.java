package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 * The NC command has no data fields; the body holds only the header, command code and the LMK set,
 * which may be null.
 */
public class HsmDiagnosticCommand extends ThalesCommandMessage {

    private static final String MSG_HDR = "LmkC";

    private static final String CMD_CODE = "NC";

    /**
     * Construct an Process Diagnostic Command message using the supplied parameters.
     * 
     * @param lmkSet
     *            The lmkSet to be used for a response message (may be <code>null</code>).
     * 
     * @throws SecureCryptoException
     */
    public HsmDiagnosticCommand(Integer lmkSet) throws SecureCryptoException {
        super(MSG_HDR, CMD_CODE, lmkSet);

        // Nothing is appended before finalising because the command carries no data.
        finaliseData();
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
}
