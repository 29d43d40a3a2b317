package com.evvalio.hsm;

/**
 * Responses that have no fields should extend this class and just override their status code checking function.
 * 
 */
public abstract class HsmEmptyResponse extends HsmResponseMessage {

    /**
     * Constructor for an empty response message.
     * 
     * @param req
     *            object, which will contain the fields that were supplied to the command/request.
     * @param responseCode
     *            The response code of the response.
     * @param statusCode
     *            the status code returned from the HSM/responder.
     */
    public HsmEmptyResponse(HsmMessage req, int responseCode, int statusCode) {
        // Header and trailer are copied from the request so the response can be matched to it; req
        // must not be null.
        super(req.getMessageHeader(), responseCode, statusCode, req.getMessageTrailer());
    }

    /**
     * Constructs a generic response object, encapsulating the response message passed in. Used to recreate the object
     * from the Hsm response byte array.
     * 
     * @param msg
     *            Hsm response data byte array which contains the data fields.
     * @throws HsmException
     *             if a response can not be construct from the supplied byte array.
     */
    public HsmEmptyResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Returns null because we have no data to send back to the caller of the command.
     */
    protected byte[] getResponse() throws HsmException {
        return null;
    }

    /**
     * Any data in a parsed response is discarded.
     */
    protected void setData(byte[] data) throws HsmException {
    }
}
