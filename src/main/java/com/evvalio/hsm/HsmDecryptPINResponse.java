package com.evvalio.hsm;

/**
 * The Decrypt PIN Under LMK response.
 * <p>
 * &lt;P> Response to NG &lt;/P>
 * <p>
 * Data Fields             &lt;Clear PIN Block>
 *                         &lt;Reference Number>
 */
public class HsmDecryptPINResponse extends HsmResponseMessage {

    // User data fields
    // Clear text pin
    private byte[] pin;
    // User reference number
    private byte[] ref;
    // The required size of the reference number
    private static final int REFERENCE_NUMBER_SIZE = 12;

    /**
     * Constructs an object encapuslating the decryptPIN response.
     * 
     * @param msg
     *            Hsm response message binary data.
     * @throws HsmException
     *             if the input data can not be parsed.
     */
    public HsmDecryptPINResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Returns null; this message has no response data.
     */
    protected byte[] getResponse() throws HsmException {
        // Callers read the parsed fields through getDecryptedPIN and getReferenceNumber instead.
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

            // The last 12 bytes are the reference number and everything before them is the PIN; 17
            // bytes of data give a 5-byte PIN and a reference at offsets 5 to 16.
            int pinSize = data.length - REFERENCE_NUMBER_SIZE;

            // Data of 12 bytes or fewer leaves no room for a PIN and is rejected, as is null data.
            if (pinSize > 0) {

                pin = new byte[pinSize];
                ref = new byte[REFERENCE_NUMBER_SIZE];

                // Copy out the pin and reference number values, the reference number occupies
                // the last twelve bytes of the data array.
                System.arraycopy(data, 0, pin, 0, pinSize);
                System.arraycopy(data, pinSize, ref, 0, REFERENCE_NUMBER_SIZE);

            } else
                throw new HsmException("Decrpted PIN is invalid");
        } else
            // Error
            throw new HsmException("Decrpted PIN is invalid");
    }

    /**
     * Returns the decrpted pin.
     * 
     * @return the Decrpted PIN block.
     */
    public byte[] getDecryptedPIN() {
        return pin;
    }

    /**
     * Returns the reference number of the decrypted pin
     * 
     * @return the returns the reference number.
     */
    public byte[] getReferenceNumber() {
        return ref;
    }
}
