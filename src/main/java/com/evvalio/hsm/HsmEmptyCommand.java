package com.evvalio.hsm;

/**
 * Commands that require no fields should extend this class and just override their status code checking function.
 */
public abstract class HsmEmptyCommand extends HsmCommandMessage {

    /**
     * Constructor for an empty command message.
     * 
     * @param msgHeader
     *            user message header.
     * @param commandCode
     *            command code of the command.
     */
    public HsmEmptyCommand(String msgHeader, int commandCode) {
        super(msgHeader, commandCode);
    }

    /**
     * Constructs a object encapsulating the command data.
     * 
     * @param msg
     *            Hsm command response data byte array which contains the data fields.
     * @throws HsmException
     *             if a command can not be construct from the supplied byte array.
     */
    public HsmEmptyCommand(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Null means the command has no data fields.
     */
    protected byte[] getData() throws HsmException {
        return null;
    }

    /**
     * Any data in a parsed command is ignored, since these commands define no fields.
     */
    protected void setData(byte[] data) throws HsmException {
    }
}
