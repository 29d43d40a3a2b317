/*
 * Parses a response payload into its stored raw data and a key. The payload starts with a
 * 4-character decimal length, followed by that many key bytes, which getSecretKey returns.
 */
package com.evvalio.hsm;

import org.apache.log4j.Logger;

public class HsmTranslateSecretKeyLMKChangeResponse extends HsmResponseMessage {
    private static final Logger log = Logger.getLogger(HsmTranslateSecretKeyLMKChangeResponse.class);
    
    private byte[] data;
    private byte[] privateKey;
    
    public HsmTranslateSecretKeyLMKChangeResponse(byte[] msg) throws HsmException {
        super(msg);
    }
    
    public byte[] getSecretKey() {
        return privateKey;
    }
    
    @Override
    void setData(byte[] data) throws HsmException {
        
        // The raw data is kept before validation, so getResponse returns it even when parsing
        // fails.
        this.data = data;
        
        if (data.length < 4) {
            throw new HsmException("Data returned from HSM is too short - expected at least 4 bytes");
        }
        
        // Check first 4 bytes are a number for the length.
        String byteLenStr = new String(data, 0, 4);
        try {
            // Integer.parseInt accepts a sign, so "-001" parses as -1 and is rejected by the next
            // check.
            int keyByteLen = Integer.parseInt(byteLenStr);
            
            // For example, "0016" needs at least 20 bytes in total. Any bytes after the key are
            // ignored.
            if (keyByteLen < 0 || data.length < keyByteLen + 4) {
                throw new HsmException("Data returned from HSM is too short - private key length expected (bytes): " + keyByteLen);
            }
            
            privateKey = new byte[keyByteLen];
            System.arraycopy(data, 4, privateKey, 0, keyByteLen);
        }
        catch (NumberFormatException x) {
            String errMsg = "Length field from HSM response is not numeric: " + byteLenStr;
            log.warn(errMsg, x);
            throw new HsmException(errMsg, x);
        }
    }

    @Override
    byte[] getResponse() {
        return data;
    }

}
