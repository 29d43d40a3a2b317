/*
 * Generates signatures with the secret key flag limited to 99, meaning the key is carried in the
 * message, or to a key index from 0 to 98.
 */
package com.evvalio.hsm;

public class PS9000HsmGenerateSignature extends HsmGenerateSignature {
    
    private static final int PRIVATE_KEY_IN_MESSAGE = 99;
    private static final int MIN_KEY_INDEX = 0;
    private static final int MAX_KEY_INDEX = 98;
    
    public PS9000HsmGenerateSignature(final String msgHdr, final int hashID,
            final int padModeID, final byte[] msgData, final byte[] secretKey) {
        
        super(msgHdr, hashID, padModeID, msgData, secretKey);
        // Assigns the field directly, so this path skips the check in setSecretKeyFlag.
        super.secretKeyFlag = PRIVATE_KEY_IN_MESSAGE;
    }

    public PS9000HsmGenerateSignature(byte[] msg) throws HsmException {
        super(msg);
    }
    
    @Override
    public void setSecretKeyFlag(int flag) throws HsmException {
        // Because 99 is one above MAX_KEY_INDEX, this accepts 0 through 99. For example, -1 or 100
        // throws.
        if (flag != PRIVATE_KEY_IN_MESSAGE && 
                (flag < MIN_KEY_INDEX || flag > MAX_KEY_INDEX)) {
            throw new HsmException("Invalid key flag supplied: " + flag);
        }
        
        super.secretKeyFlag = flag;
    }
}
