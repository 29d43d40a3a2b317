/*
 * Wraps a secret key in a request whose payload is a 4-byte length field followed by the key
 * bytes. The key is only checked for null in the constructor, and setData ignores its input.
 */
package com.evvalio.hsm;

public class HsmTranslateSecretKeyLMKChangeCommand extends HsmCommandMessage {

    private byte[] secretKey;
    private static final String MESSAGE_HEADER = "tRMK";
    private static final int SECRET_KEY_LENGTH_SIZE = 4;
    
    public HsmTranslateSecretKeyLMKChangeCommand(byte[] secretKey) throws HsmException {
        super(MESSAGE_HEADER, 0x454D);        
        
        if (secretKey == null) {
            throw new HsmException("No secret key supplied");
        }
        
        this.secretKey = secretKey;
    }
    
    @Override
    byte[] getData() {
        // The array is rebuilt on each call. For example, a 16-byte key gives 20 bytes, with the
        // key copied starting at offset 4.
        int totalSize = SECRET_KEY_LENGTH_SIZE + secretKey.length;
        byte[] data = new byte[totalSize];
        
        HsmUtilities.writeIntegerToByteArray(
                secretKey.length, SECRET_KEY_LENGTH_SIZE, 0, data);
        
        System.arraycopy(secretKey, 0, data, SECRET_KEY_LENGTH_SIZE, secretKey.length);
        
        return data;
    }

    @Override
    void setData(byte[] data) {
        // NO-OP. 
    }
}
