package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import org.apache.log4j.Logger;

/**
 * This class represents the HSM response to a key command.
 */
public class Hsm9000GenericKeyRspMsg extends HsmResponseMessage {

    private static final long serialVersionUID = -8477786549505969685L;

    private static final Logger log = Logger.getLogger(Hsm9000GenericKeyRspMsg.class);

    /**
     * Byte array storing the response message to the HsmCommand sent.
     */
    private byte[] data;

    /**
     * The key, encrypted with the LMK.
     */
    private final ThalesKey keyUnderLmk;

    /**
     * The key, encrypted with the ZMK.
     */
    private final ThalesKey keyUnderZmk;

    private final byte[] kcv;
    private static final int KCV_LEN = 6;

    /**
     * Constructs a new HsmResponseMessage.
     * 
     * @param msg
     *                The message bytes to use in this response data.
     * @throws HsmException
     *                 Thrown if the HSM in error.
     */
    public Hsm9000GenericKeyRspMsg(byte[] msg, boolean hasKeyUnderLmk, boolean hasKeyUnderZmk) throws HsmException {

        super(msg);

        // A non-zero HSM error code throws before any field is parsed.
        if (getErrorCodeValue() != 0) {
            throw new HsmException("HSM Error code: " + getErrorCodeValue());
        }

        try {

            // A key under the LMK starts at offset 0. A key under the ZMK follows right after it,
            // offset by the length of the first key's string form.
            int pos = 0;
            if (hasKeyUnderLmk) {
                this.keyUnderLmk = new ThalesKey(data, pos);
                pos += keyUnderLmk.getKey().length();
            } else {
                this.keyUnderLmk = null;
            }
            if (hasKeyUnderZmk) {
                this.keyUnderZmk = new ThalesKey(data, pos);
            } else {
                this.keyUnderZmk = null;
            }

            // the KCV is taken from the last KCV_LEN bytes and decoded
            byte[] kcvBytes = new byte[KCV_LEN];
            // Reading from the end keeps the KCV offset independent of which keys precede it. A
            // body shorter than KCV_LEN bytes makes this copy throw an unchecked exception, which
            // the catch below does not handle.
            System.arraycopy(data, data.length - KCV_LEN, kcvBytes, 0, KCV_LEN);
            kcv = HsmUtilities.convertVOPKeytoSCDGKey(kcvBytes);

        } catch (SecureCryptoException x) {
            // Only SecureCryptoException is handled. The raw message is logged, and the
            // HsmException thrown carries no cause.
            log.warn("Failed to parse GenericKeyRspMsg: " + ByteArrayUtilities.stringify_nospaces(msg), x);
            throw new HsmException("Failed to parse GenericKeyRspMsg");
        }
    }

    /**
     * Retrieves the key, encrypted with the LMK.
     * 
     * @return The encrypted key.
     * @throws SecureCryptoException
     */
    public ThalesKey getKeyUnderLmk() throws SecureCryptoException {

        // Throws when the response was built with hasKeyUnderLmk false.
        if (keyUnderLmk != null) {
            return keyUnderLmk;
        } else {
            throw new SecureCryptoException("No key under Lmk in HsmResponseMessage");
        }
    }

    /**
     * Retrieves the key, encrypted with the ZMK.
     *
     * @return The encrypted key.
     * @throws SecureCryptoException
     */
    public ThalesKey getKeyUnderZmk() throws SecureCryptoException {

        // Throws when the response was built with hasKeyUnderZmk false.
        if (keyUnderZmk != null) {
            return keyUnderZmk;
        } else {
            throw new SecureCryptoException("No key under Zmk in HsmResponseMessage");
        }
    }

    public byte[] getKcv() {
        return kcv;
    }

    @Override
    public byte[] getResponse() throws HsmException {
        return data;
    }

    @Override
    void setData(byte[] a_data) throws HsmException {
        if (log.isTraceEnabled()) {
            log.trace("set data=" + ByteArrayUtilities.stringify(a_data));
        }
        this.data = a_data;
    }
}
