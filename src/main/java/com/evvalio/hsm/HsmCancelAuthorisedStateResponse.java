package com.evvalio.hsm;

/**
 * The Cancel Authorised State (RB) response.
 * <p>
 * &lt;P> Response to RA &lt;/P>
 * <p>
 * Data Fields           No data fields
 * <p>
 */
public class HsmCancelAuthorisedStateResponse extends HsmEmptyResponse {

    /**
     * Constructor for an Cancel Authorised State response message.
     * 
     * @param req
     *            object, which will contain the fields that were supplied to the command/request.
     * @param statusCode
     *            the status code returned from the HSM/responder.
     */
    public HsmCancelAuthorisedStateResponse(HsmCommandMessage req, int statusCode) {
        // Header and trailer are copied from the request by the superclass.
        super(req, HsmMessageTypes.CANCEL_AUTHORISED_STATE_RESPONSE_VALUE, statusCode); //'RB'
    }

    /**
     * Constructs an Cancel Authorised State response object, encapsulating the response message passed in.
     * 
     * @param msg
     *            Hsm response data byte array which contains the data fields.
     * @throws HsmException
     *             if a Cancel Authorised State response can not be construct from the supplied byte array.
     */
    public HsmCancelAuthorisedStateResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Returns a nicely formatted string describing the contents of the Cancel Authorised State response message,
     * for trouble shooting purpose.
     * 
     * @return String description of the Cancel Authorised State response message content.
     */
    public String toString() {
        // The text is fixed because the response carries no data fields, and it does not reflect
        // the status code.
        StringBuffer strBuff = new StringBuffer();

        strBuff.append("HsmCancelAuthorisedStateResponse\n");
        strBuff.append("Authorised state cancelled");

        return strBuff.toString();
    }
}
