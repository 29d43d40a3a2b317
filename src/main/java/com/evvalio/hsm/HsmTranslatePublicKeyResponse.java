/*
 * Parses the reply to a public key translation. setData keeps the raw data section and copies its
 * first 4 bytes as the MAC, ignoring any later bytes.
 */
package com.evvalio.hsm;

import org.apache.log4j.Logger;

public class HsmTranslatePublicKeyResponse extends HsmResponseMessage {

    private static final Logger log = Logger.getLogger(HsmTranslatePublicKeyResponse.class);

    private byte[] data;
    private byte[] mac;


    public HsmTranslatePublicKeyResponse(byte[] msg) throws HsmException {
        super(msg);
    }


    protected void setData(byte[] data) throws HsmException {

        this.data = data;

        // The 4 MAC bytes must be present.
        if ( data.length < 4 ) {
            throw new HsmException("Data returned from HSM is too short - expected at least 4 bytes");
        }

        // Only bytes 0 to 3 are taken.
        mac = new byte[4];
        System.arraycopy(data, 0, mac, 0, 4);
    }


    public byte[] getMac() {
        return mac;
    }


    protected byte[] getResponse() {
        return data;
    }
}
