package com.evvalio.hsm;

/**
 * The key getters assume one key scheme byte, then 16 key bytes, then 3 KCV bytes.
 */
public class Hsm9000SimpleRspMsg extends HsmResponseMessage {
    private static final long serialVersionUID = -5320512624467685247L;

    private static final int KEY_SCHEME_LEN = 1;

    private static final int KEY_LEN = 16;

    private static final int KCV_LEN = 3;

    private byte[] data;

    public Hsm9000SimpleRspMsg(final byte[] msg) throws HsmException {
        super(msg);
    }

    @Override
    void setData(final byte[] data) throws HsmException {
        this.data = data;
    }

    @Override
    byte[] getResponse() throws HsmException {
        return data;
    }

    public byte[] getKeyData16() {

        byte[] keyData = new byte[KEY_LEN];
        // Skips the scheme byte and returns the raw 16 key bytes.
        System.arraycopy(data, KEY_SCHEME_LEN, keyData, 0, KEY_LEN);

        return keyData;
    }

    public byte[] getKeyData33() {

        // 1 + 16 * 2 = 33 bytes. This is the same length Hsm9000ImportKeyCmdMsg maps to scheme
        // 'U'.
        byte[] keyData = new byte[KEY_SCHEME_LEN + KEY_LEN * 2];

        // copy key scheme
        keyData[0] = data[0];

        // get hex encoding of the returned 128 bits
        byte[] keyDataWidened = HsmUtilities.convertByteToHex(data, KEY_SCHEME_LEN, KEY_LEN);

        // copy key data
        System.arraycopy(keyDataWidened, 0, keyData, KEY_SCHEME_LEN, KEY_LEN * 2);

        return keyData;
    }

    public byte[] getKeyCheckValue() {
        byte[] keyCheckValue = new byte[KCV_LEN];
        // The KCV starts at offset 17, right after the scheme byte and the key.
        System.arraycopy(data, KEY_SCHEME_LEN + KEY_LEN, keyCheckValue, 0, KCV_LEN);
        return keyCheckValue;
    }

    /**
     * Gets the first given number of bytes.
     * 
     * @param returnDataLen
     *                number of bytes to return
     * @return first number of bytes from the databuffer
     */
    public byte[] getData(final int returnDataLen) {
        byte[] returnData = new byte[returnDataLen];
        // A returnDataLen larger than the buffer throws IndexOutOfBoundsException.
        System.arraycopy(data, 0, returnData, 0, returnDataLen);
        return returnData;
    }

    /**
     * Assumes that the first hexLen bytes in the data buffer contain hex characters and decodes them into bytes.
     * 
     * @param hexLen
     *                length of the hex data that needs to be decoded
     * @return the ascii hex data decoded into bytes
     */
    public byte[] getHexDataAsBinary(final int hexLen) {

        byte[] hexData = new byte[hexLen];
        System.arraycopy(data, 0, hexData, 0, hexLen);
        hexData = HsmUtilities.convertVOPKeytoSCDGKey(hexData);

        return hexData;
    }

    /**
     * Gets the data from the data buffer.
     * 
     * @param startPos
     *                position to start
     * @return data from the startPos to the db end
     */
    public byte[] getAllDataFromPos(final int startPos) {
        // A startPos equal to the length gives an empty array. A larger startPos throws
        // NegativeArraySizeException.
        byte[] returnData = new byte[data.length - startPos];
        System.arraycopy(data, startPos, returnData, 0, data.length - startPos);
        return returnData;
    }
}
