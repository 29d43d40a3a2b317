package com.evvalio.hsm;

import org.apache.log4j.Logger;

/**
 * This class represents the HSM response to a message encryption command.
 */
public class Hsm9000MsgEncryptionRspMsg extends HsmResponseMessage {

    private static final int MSG_LEN_LEN = 4;

    private static final long serialVersionUID = -3139284825196503475L;

    private static final Logger log = Logger.getLogger(Hsm9000MsgEncryptionRspMsg.class);

    private static final int IV_LEN = 16;

    private byte[] data;
    /**
     * Number of IVs returned by the HSM.
     */
    private final int numOfIvsInResponse;

    /**
     * Constructs a new HsmResponseMessage.
     * 
     * @param msg
     *                The message bytes to use in this response data.
     * @throws HsmException
     *                 Thrown if the HSM in error.
     */
    public Hsm9000MsgEncryptionRspMsg(final byte[] msg, final int numOfIvsInResponse) throws HsmException {

        // numOfIvsInResponse fixes every offset used below, so it must match what the command
        // asked for.
        super(msg);

        this.numOfIvsInResponse = numOfIvsInResponse;
    }

    /**
     * Retrieves the command message response.
     * 
     * @return Byte array contraining the command message response.
     */
    @Override
    public byte[] getResponse() throws HsmException {
        return data;
    }

    /**
     * Returns the encrypted image.
     * 
     * @return encryptedImage as a byte array
     */
    public byte[] getEncryptedImage() {
        // The assumed layout is IVs first, then the 4-byte length, then the image. With one IV and
        // 60 bytes of data, the image starts at 20 and is 40 bytes long.
        int dataLen = data.length - MSG_LEN_LEN - numOfIvsInResponse * IV_LEN;
        int dataStart = (numOfIvsInResponse * IV_LEN) + MSG_LEN_LEN;
        byte[] encryptedImage = new byte[dataLen];
        System.arraycopy(data, dataStart, encryptedImage, 0, dataLen);
        return encryptedImage;
    }

    /**
     * Return the outbound IV
     * 
     * @return iv
     */
    public byte[] getOutputIV() {
        // The IV is always the first IV in the list
        if (numOfIvsInResponse > 0) {
            // The output IV is the first 16 bytes. When no IV is expected, null is returned
            // instead.
            byte[] outIv = new byte[IV_LEN];
            System.arraycopy(data, 0, outIv, 0, IV_LEN);
            return outIv;
        } else {
            return null;
        }
    }

    /**
     * Sets the command message response.
     * 
     * @param data
     *                The command message response.
     */
    @Override
    void setData(final byte[] data) throws HsmException {
        // Until this is called, data is null and the getters above throw NullPointerException.
        this.data = data;
    }
}
