package com.evvalio.hsm;

/**
 * The Erase Key Change Storage (BT) response.
 * <p>
 * &lt;P> Response to BS &lt;/P>
 * <p>
 * Data Fields           No data fields
 * <p>
 */
public class HsmEraseKeyChangeStorageResponse extends HsmEmptyResponse {

    /**
     * Constructor for an Erase Key Change Storage response message.
     * 
     * @param req
     *            object, which will contain the fields that were supplied to the command/request.
     * @param statusCode
     *            the status code returned from the HSM/responder.
     */
    public HsmEraseKeyChangeStorageResponse(HsmCommandMessage req, int statusCode) {
        // The header and trailer come from the request via the superclass.
        super(req, HsmMessageTypes.ERASE_KEY_CHANGE_STORAGE_RESPONSE_VALUE, statusCode); // BT
    }

    /**
     * Constructs an Erase Key Change Storage response object, encapsulating the response message passed in.
     * 
     * @param msg
     *            Hsm response data byte array which contains the data fields.
     * @throws HsmException
     *             if a Erase Key Change Storage response can not be construct from the supplied byte array.
     */
    public HsmEraseKeyChangeStorageResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Returns a nicely formatted string describing the contents of the Erase Key Change Storage response message, for
     * trouble shooting purpose.
     * 
     * @return String description of the Erase Key Change Storage response message content.
     */
    public String toString() {
        // The text is fixed because the response has no data fields, and it does not reflect the
        // status code.
        StringBuffer strBuff = new StringBuffer();

        strBuff.append("HsmEraseKeyChangeStorageResponse\n");
        strBuff.append("Key change storage erased.");

        return strBuff.toString();
    }
}
