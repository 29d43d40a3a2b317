package com.evvalio.hsm;

/**
 * This class represents the HSM response to PIN block encrypting.
 */
public class Hsm9000PinBlockRspMsg extends HsmResponseMessage {

    private static final long serialVersionUID = -8934500555669979920L;

    /**
     * Field widths of the PIN block response: 2 for the PIN length, 16 for the block, 2 for the
     * format.
     */
    private static final int PIN_LEN_LEN = 2;

    /**
     * Length of the pin block, in bytes.
     */
    private static final int PIN_BLOCK_LEN = 16;

    /**
     * Length of the pin block format, in bytes.
     */
    private static final int PIN_FORMAT_LEN = 2;

    /**
     * Byte array storing the response message to the HsmCommand sent.
     */
    private byte[] data;

    /**
     * Length of the PIN, in digits.
     */
    private int pinLen;

    /**
     * The generated PIN, encrypted as a PIN block via the PEK given in the request.
     */
    private byte[] pinBlock;

    /**
     * Type of PIN block format used to encrypt the PIN block.
     */
    private int pinFormat;

    /**
     * Constructs a new HsmResponseMessage.
     * 
     * @param msg
     *                The message bytes to use in this response data.
     * @throws HsmException
     *                 Thrown if the HSM in error.
     */
    public Hsm9000PinBlockRspMsg(final byte[] msg) throws HsmException {

        super(msg);
    }

    /**
     * Sets the command message response.
     * 
     * @param data
     *                The command message response.
     */
    @Override
    void setData(final byte[] data) throws HsmException {
        // The array is stored without copying, so later changes by the caller show through
        // getResponse.
        this.data = data;

    }

    /**
     * Retrieves the command message response.
     * 
     * @return Byte array contraining the command message response.
     */
    @Override
    byte[] getResponse() throws HsmException {
        return data;
    }

    /**
     * Retrieves the generated PIN, encrypted as a PIN block via the PEK given in the request.
     * 
     * @return pinBlock A byte array containing the PIN block.
     */
    public byte[] getEncryptedPinBlock() {
        return this.pinBlock;
    }

    /**
     * Retrieves the length of the PIN data.
     * 
     * @return pinLen An int declaring the length of the PIN.
     */
    public int getPinLength() {
        // Returns whatever pinLen holds. Nothing shown in this class assigns pinLen, pinBlock or
        // pinFormat.
        return this.pinLen;
    }

    /**
     * Retrieves the type of PIN block format used to encrypt the PIN block.
     * 
     * @return pinFormat An int declaring the format of the PIN block.
     */
    public int getDestinationPinBlockFormat() {
        return this.pinFormat;
    }
}
