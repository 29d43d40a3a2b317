package com.evvalio.hsm;

/**
 * The response to the Encrypt Clear PIN Under LMK (BA) command.
 * <p>
 */
public class HsmEncryptClearPINResponse extends HsmResponseMessage {

    // Encrypted pin
    private byte[] pin;

    /**
     * Constructs an object encapuslating the encryptPIN response.
     * 
     * @param msg
     *            Hsm response message binary data.
     * @throws HsmException
     *             if the input data can not be parsed.
     */
    public HsmEncryptClearPINResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Returns null; this message has no response data.
     */
    protected byte[] getResponse() throws HsmException {
        return null;
    }

    /**
     * Provides a private setter to set the fields in the message. This method parses the data out the raw binary
     * message.
     * 
     * @param data -
     *            packet recevied.
     */
    protected void setData(byte[] data) throws HsmException {
        // Need to split out pin from the response message
        if (data != null) {
            // The whole data field is taken as the encrypted PIN with no length check, so an empty
            // array is accepted; the array is kept by reference, not copied.
            pin = data;
        } else
            // Error
            throw new HsmException("Encrypted PIN is invalid");
    }

    /**
     * Returns the encrypted pin.
     * 
     * @return the Encrypted PIN block.
     */
    public byte[] getEncryptedPIN() {
        // Returns the stored array itself, so changes by the caller affect this message.
        return pin;
    }
}
