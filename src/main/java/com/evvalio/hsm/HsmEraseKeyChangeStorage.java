package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * The Erase Key Change Storage (BS) command causes the HSM to erase the key change storage.
 * <p>
 * The command is card type independent, and and has no fields.
 */
public class HsmEraseKeyChangeStorage extends HsmEmptyCommand {

    /**
     * Constructor for a Erase Key Change Storage command message.
     * 
     * @param msgHeader
     *            user message header.
     */
    public HsmEraseKeyChangeStorage(String msgHeader) {
        super(msgHeader, HsmMessageTypes.ERASE_KEY_CHANGE_STORAGE_COMMAND_VALUE); // BS
    }

    /**
     * Constructs a object encapsulating the command data.
     * 
     * @param msg
     *            Hsm command response data byte array which contains the data fields.
     * @throws HsmException
     *             if a Erase Key Change Storage command can not be construct from the supplied byte array.
     */
    public HsmEraseKeyChangeStorage(byte[] msg) throws HsmException {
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
