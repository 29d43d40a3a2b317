/*
 * Parses the reply to a secret-key translation. The data section starts with a 4-character decimal
 * length, followed by that many key bytes, which setData copies into privateKey. The whole raw
 * section is also kept for getResponse.
 */
package com.evvalio.hsm;

import org.apache.log4j.Logger;

public class HsmTranslatePrivateKeyResponse extends HsmResponseMessage {

    private static final Logger log = Logger.getLogger(HsmTranslatePrivateKeyResponse.class);

    private byte[] data;
    private byte[] privateKey;


    public HsmTranslatePrivateKeyResponse(byte[] msg) throws HsmException {
        super(msg);
    }


    public byte[] getSecretKey() {
        return privateKey;
    }


    protected void setData(byte[] data) throws HsmException {

        this.data = data;

        // At least the 4 length characters must be present before they are parsed.
        if ( data.length < 4 ) {
            throw new HsmException("Data returned from HSM is too short - expected at least 4 bytes");
        }

        String byteLenStr = new String(data, 0, 4);
        int    keyByteLen;

        try {
            // A non-numeric field is logged and rethrown as an HsmException.
            keyByteLen = Integer.parseInt(byteLenStr);
        } catch (NumberFormatException x) {
            String errMsg = "Length field from HSM response is not numeric: " + byteLenStr;
            log.warn(errMsg, x);
            throw new HsmException(errMsg, x);
        }

        // For example, a length of "0003" requires at least 7 bytes. Any bytes after the key are
        // ignored.
        if ( data.length < keyByteLen + 4 ) {
            throw new HsmException("Data returned from HSM is too short - private key length expected (bytes): " + keyByteLen);
        }

        privateKey = new byte[keyByteLen];
        System.arraycopy(data, 4, privateKey, 0, keyByteLen);
    }


    protected byte[] getResponse() {
        return data;
    }
}
