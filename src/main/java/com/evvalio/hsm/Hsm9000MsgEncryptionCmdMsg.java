package com.evvalio.hsm;

import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * This HSMCommand is used to encrypt message data.
 * 
 */
public class Hsm9000MsgEncryptionCmdMsg extends HsmCommandMessage {

    private static final long serialVersionUID = -2264880371108240611L;

    /**
     * Width of the length field that precedes the hex-encoded image.
     */
    private final static int CLEAR_DATA_LENGTH_LENGTH = 4;

    private final static char IN_FORMAT_FLAG = '1';

    private final static char OUT_FORMAT_FLAG = '0';

    /**
     * Byte buffer storing all command message attributes.
     */
    private final byte[] data;

    /**
     * Flag indicating if the message requires an inbound IV.
     */
    private final boolean hasSrcIv;

    /**
     * Flag indcating if the message requires an outbound IV if in CBC mode.
     */
    private final boolean hasDestIv;

    /**
     * Constructs a new msg encryption cmd msg with a single key.
     * 
     * @param key
     *                key
     * @param iv
     *                key initialisation vector
     * @param mode
     *                encryption mode
     * @param image
     *                message data
     * @throws SecureCryptoException
     */
    protected Hsm9000MsgEncryptionCmdMsg(final String msgHeader, final String cmdCode, final byte[] image, final ProtectedKey key, final byte[] iv,
            final CipherMode mode) throws SecureCryptoException {

        // The single-key form passes null for the destination key, IV and mode, so only one mode
        // code and one key are written.
        this(msgHeader, cmdCode, image, key, iv, mode, null, null, null);
    }

    /**
     * Constructs a new msg encryption cmd msg.
     * 
     * @param srcKey
     *                key source
     * @param srcIv
     *                key initialisation vector
     * @param srcMode
     *                encryption mode
     * @param destKey
     *                key destination
     * @param destIv
     *                key initialisation vector
     * @param destMode
     *                encryption mode
     * @param image
     *                message data
     * @throws SecureCryptoException
     */
    @SuppressWarnings("synthetic-access")
    protected Hsm9000MsgEncryptionCmdMsg(final String msgHeader, final String cmdCode, final byte[] image, final ProtectedKey srcKey, final byte[] srcIv,
            final CipherMode srcMode, final ProtectedKey destKey, final byte[] destIv, final CipherMode destMode) throws SecureCryptoException {

        super(msgHeader, cmdCode);

        final StringBuffer sData = new StringBuffer();

        // validate src cipher mode
        if (srcMode.equals(CipherMode.ECB)) {
            sData.append("00");
            // hasSrcIv and hasDestIv only feed getNumOfIvs, which adds one for each of them that
            // is true.
            hasSrcIv = false;
        } else if (srcMode.equals(CipherMode.CBC)) {
            sData.append("01");
            hasSrcIv = true;
        } else {
            throw new SecureCryptoException("Unsupported mode=" + srcMode);
        }

        // validate dest cipher mode, if present
        if (destMode == null) {
            hasDestIv = false;
        } else if (destMode.equals(CipherMode.ECB)) {
            sData.append("00");
            hasDestIv = false;
        } else if (destMode.equals(CipherMode.CBC)) {
            sData.append("01");
            hasDestIv = true;
        } else {
            throw new SecureCryptoException("Unsupported mode=" + destMode);
        }

        // input and output format flags
        sData.append(IN_FORMAT_FLAG);
        sData.append(OUT_FORMAT_FLAG);

        // source key
        sData.append(new String(srcKey.getSMExtension()));
        sData.append(new String(srcKey.getKeyValue()));

        // destination key and iv
        if (destKey != null) {
            sData.append(new String(destKey.getSMExtension()));
            sData.append(new String(destKey.getKeyValue()));
        }

        // IVs are written as hex whenever they are non-null, whatever the modes are.
        if (srcIv != null) {
            sData.append(HsmUtilities.stringify_nospaces(srcIv));
        }

        if (destIv != null) {
            sData.append(HsmUtilities.stringify_nospaces(destIv));
        }

        // image and image length
        if (image.length > 32000) {
            throw new SecureCryptoException("size of data=" + image.length + "! Allowed maximum is " + "32000.");
        }
        final byte[] msgLen = new byte[CLEAR_DATA_LENGTH_LENGTH];
        // The length counts hex characters, not bytes, so a 10-byte image is announced as 20.
        HsmUtilities.writeIntegerToByteArray(2 * image.length, CLEAR_DATA_LENGTH_LENGTH, 0, msgLen, true);
        sData.append(new String(msgLen));

        sData.append(HsmUtilities.stringify_nospaces(image));

        data = sData.toString().getBytes();
    }

    /**
     * Retrieves all cmd msg data.
     * 
     * @return byte array containing the data
     */
    @Override
    byte[] getData() throws HsmException {
        return data;
    }

    /**
     * Currently unimplemented.
     * 
     * @param data
     *                byte array contraining the data
     */
    @Override
    void setData(final byte[] data) throws HsmException {
        throw new HsmException("Not implemented");
    }

    /**
     * Retrieves the number of initialization vectors. This method should be called to enable the segregation of the data portion of the response from the
     * optional data portion(s)
     * 
     * @return numOfIvs the number of initialization vectors returned in the message.
     */
    public int getNumOfIvs() {

        int numOfIvs = 0;

        if (hasSrcIv) {
            numOfIvs++;
        }

        if (hasDestIv) {
            numOfIvs++;
        }

        return numOfIvs;

    }
}
