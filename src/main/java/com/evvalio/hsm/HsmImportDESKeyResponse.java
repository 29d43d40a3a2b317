package com.evvalio.hsm;

/**
 * Response message from code "GI" Import DES Key command.
 *
 */
public class HsmImportDESKeyResponse extends HsmResponseMessage {
    /**
     * These are the sizes accepted in a response: a 16-byte initialisation value, one of four key
     * lengths, and one of two check value lengths.
     */
    private static final int INIT_VALUE_SIZE = 16;
    private static final int DES_KEY_SIZE_1 = 16;
    private static final int DES_KEY_SIZE_2 = 32;
    private static final int DES_KEY_SIZE_3 = 33;
    private static final int DES_KEY_SIZE_4 = 49;
    private static final int KEY_CV_SIZE_1 = 6;
    private static final int KEY_CV_SIZE_2 = 16;
    
    private byte[] initValue;
    private byte[] desKey;
    private byte[] keyCV;

    /**
     * Response Constructor
     * 
     * @param message Corresponding command message
     * @param errorCode The error code received from the HSM    
     * @param initValue The Initialisation Value used by the HSM to generate the DES key.
     * @param desKey The resulting imported DES key.
     * @param keyCV The Key Check Value of the imported DES key.
     */
    public HsmImportDESKeyResponse(HsmCommandMessage message, int errorCode, byte[] initValue, 
                                    byte[] desKey, byte[] keyCV) {
        super(message.getMessageHeader(), HsmMessageTypes.IMPORT_DES_KEY_RESPONSE_VALUE, errorCode, message.getMessageTrailer());

        this.initValue = initValue;
        this.desKey = desKey;
        this.keyCV = keyCV;
    }
    
    /**
     * Response Constructor
     * 
     * @param msg The message response with the message header stripped off.
     * @throws HsmException
     */
    public HsmImportDESKeyResponse(byte[] msg) throws HsmException {
        super(msg);
    }
    
    /**
     * @return The Initialisation Value used by the HSM during generation of the imported DES Key.
     */
    public byte[] getInitialisationValue() {
        return this.initValue;
    }
    /**
     * @return The resulting imported DES Key.
     */
    public byte[] getDESKey() {
        return this.desKey;
    }
    
    /**
     * @return The Key Check Value of the imported DES key.
     */
    public byte[] getkeyCheckValue() {
        return this.keyCV;
    }

    /**
     * @return The response data.
     */
    @Override
    protected byte[] getResponse() throws HsmException {
        // The stored fields are validated before assembly, so an invalid response cannot be
        // serialised.
        if(initValue.length != INIT_VALUE_SIZE) {
            throw new HsmException("Invalid initialisation value");
        }
        if(!((DES_KEY_SIZE_1 == desKey.length) || (DES_KEY_SIZE_2 == desKey.length) || 
              (DES_KEY_SIZE_3 == desKey.length) || (DES_KEY_SIZE_4 == desKey.length))) {
            throw new HsmException("Invalid DES key");
        }
        if(!((KEY_CV_SIZE_1 == keyCV.length) || (KEY_CV_SIZE_2 == keyCV.length))) {
            throw new HsmException("Invalid key check value");
        }
        
        // Field order matches setData: initialisation value, key, check value.
        byte[] data = new byte[INIT_VALUE_SIZE + desKey.length + keyCV.length];
        int pos = 0;

        System.arraycopy(initValue, 0, data, pos, initValue.length);
        pos += initValue.length;
        System.arraycopy(desKey, 0, data, pos, desKey.length);
        pos += desKey.length;
        System.arraycopy(keyCV, 0, data, pos, keyCV.length);
        pos += keyCV.length;
        
        return data;    
    }

    /**
     * Set the response data for this message.
     * 
     * @param data The response data received from the HSM.
     * @throws HsmException
     */
    @Override
    protected void setData(byte[] data) throws HsmException {
        int pos = 0;
        int desKeySize = 0;
        int ketCVSize = 0;

        // extract the Initialisation Value
        initValue = new byte[INIT_VALUE_SIZE];
        System.arraycopy(data, pos, initValue, 0, INIT_VALUE_SIZE);
        pos += INIT_VALUE_SIZE;
        
        // calculate the length of the DES key and key CV based on the remaining bytes
        switch(data.length - pos) {
            case DES_KEY_SIZE_1 + KEY_CV_SIZE_1:
                desKeySize = DES_KEY_SIZE_1;
                ketCVSize = KEY_CV_SIZE_1;
                break;
            case DES_KEY_SIZE_1 + KEY_CV_SIZE_2:
                desKeySize = DES_KEY_SIZE_1;
                ketCVSize = KEY_CV_SIZE_2;
                break;
            case DES_KEY_SIZE_2 + KEY_CV_SIZE_1:
                desKeySize = DES_KEY_SIZE_2;
                ketCVSize = KEY_CV_SIZE_1;
                break;
            case DES_KEY_SIZE_3 + KEY_CV_SIZE_1:
                desKeySize = DES_KEY_SIZE_3;
                ketCVSize = KEY_CV_SIZE_1;
                break;
            case DES_KEY_SIZE_2 + KEY_CV_SIZE_2:
                desKeySize = DES_KEY_SIZE_2;
                ketCVSize = KEY_CV_SIZE_2;
                break;
            case DES_KEY_SIZE_3 + KEY_CV_SIZE_2:
                desKeySize = DES_KEY_SIZE_3;
                ketCVSize = KEY_CV_SIZE_2;
                break;
            case DES_KEY_SIZE_4 + KEY_CV_SIZE_1:
                desKeySize = DES_KEY_SIZE_4;
                ketCVSize = KEY_CV_SIZE_1;
                break;
            case DES_KEY_SIZE_4 + KEY_CV_SIZE_2:
                desKeySize = DES_KEY_SIZE_4;
                ketCVSize = KEY_CV_SIZE_2;
                break;
            // A remainder not in the table is rejected instead of being split by guesswork.
            default:
                throw new HsmException("Invalid message received");
        }
        // extract the DES key
        desKey = new byte[desKeySize];
        System.arraycopy(data, pos, desKey, 0, desKeySize);
        pos += desKeySize;
        
        // extract the Key CV
        keyCV = new byte[ketCVSize];
        System.arraycopy(data, pos, keyCV, 0, ketCVSize);
    }

    /**
     * @return A string containing the message response.
     */
    @Override
    public String toString() {
        // The initialisation value is left out of this text.
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("HsmImportDESKeyResponse\n");
        strBuff.append("Imported DES key: ")
                .append(HsmMessage.genByteString(this.desKey))
                .append("\n");
        strBuff.append("Key CV: ")
                .append(HsmMessage.genByteString(this.keyCV))
                .append("\n");
        return strBuff.toString();
    }
}
