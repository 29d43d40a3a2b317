package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * The Cancel Authorised State (RA) command causes the HSM to cancel all authorisations.
 * <p>
 * The command is card type independent, and and has no fields.
 */
public class HsmCancelAuthorisedState extends HsmEmptyCommand {

    /**
     * Constructor for a Cancel Authorised State command message.
     * 
     * @param msgHeader
     *            user message header.
     */
    public HsmCancelAuthorisedState(String msgHeader) {
        super(msgHeader, HsmMessageTypes.CANCEL_AUTHORISED_STATE_COMMAND_VALUE); //'RA'
    }

    /**
     * Constructs a object encapsulating the command data.
     * 
     * @param msg
     *            Hsm command response data byte array which contains the data fields.
     * @throws HsmException
     *             if a Cancel Authorised State command can not be construct from the supplied byte array.
     */
    public HsmCancelAuthorisedState(byte[] msg) throws HsmException {
        super(msg);
    }

    public String getStatusCodeDescription(int code) {
        String desc;

        // Only the default branch exists, so every code is looked up in the standard error table.
        switch (code) {
        default:
            desc = RG7000StandardErrorMessages.getDescription(code);
            break;
        }

        return desc;
    }
}
