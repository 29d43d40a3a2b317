package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;
import com.evvalio.hsm.HsmUtilities;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import org.apache.log4j.Logger;

/**
 * Generic key response message, holding optional keys under LMK and ZMK and a KCV.
 * 
 */
public class Hsm9000GenericKeyRspMsg extends HsmResponseMessage {

    private static final long serialVersionUID = -8477786549505969685L;

    private static final Logger log = Logger.getLogger(Hsm9000GenericKeyRspMsg.class);

    /**
     * data must keep no initialiser. An initialiser would run after super(msg) and discard the
     * value set through setData.
     */
    private byte[] data;

    private final ThalesKey keyUnderLmk;

    private final ThalesKey keyUnderZmk;

    private final byte[] kcv;

    private static final int KCV_LEN = 6;

    /**
     * Constructs a <code>Hsm9000GenericKeyRspMsg</code> from the <code>msg</code> byte array. The byte array must come from
     * the input and output buffers of an HSM.
     * 
     * @param msg The byte array representation of the HSM message.
     * @param hasKeyUnderLmk Set to <code>true</code> if this response should include a key under the LMK. Set to
     *            <code>false</code> otherwise.
     * @param hasKeyUnderZmk Set to <code>true</code> if this response should include a key under the ZMK. Set to
     *            <code>false</code> otherwise.
     * @throws HsmException Thrown if the HSM returned an error code or any of the data is corrupt.
     * 
     */
    public Hsm9000GenericKeyRspMsg(final byte[] msg, final boolean hasKeyUnderLmk, final boolean hasKeyUnderZmk)
            throws HsmException {

        // The fields below are read from data, which must already hold the response body once
        // super(msg) returns.
        super(msg);

        // Any non-zero error code throws before parsing, so the getters only exist on successful
        // responses.
        if (getErrorCodeValue() != 0) {
            throw new HsmException("HSM Error code: " + getErrorCodeValue());
        }

        try {

            int pos = 0;

            if (hasKeyUnderLmk) {
                // The keys sit back to back, so pos moves past the LMK key string for the ZMK key
                // to start right after it.
                keyUnderLmk = new ThalesKey(data, pos);
                pos += keyUnderLmk.getKey().length();

            } else {
                keyUnderLmk = null;
            }

            if (hasKeyUnderZmk) {
                // pos is not advanced past this key, because the KCV is located from the end of
                // data.
                keyUnderZmk = new ThalesKey(data, pos);

            } else {
                keyUnderZmk = null;
            }

            final byte[] kcvBytes = new byte[KCV_LEN];
            // The KCV is always the last 6 characters, converted from hex to binary.
            System.arraycopy(data, data.length - KCV_LEN, kcvBytes, 0, KCV_LEN);
            kcv = HsmUtilities.convertHexKeyToBinaryKey(kcvBytes);

        } catch (final SecureCryptoException x) {

            log.warn("Failed to parse GenericKeyRspMsg: " + ByteArrayUtilities.stringify_nospaces(msg), x);

            throw new HsmException("Failed to parse GenericKeyRspMsg");
        }
    }

    /**
     * Returns the key under the LMK.
     * 
     * @throws SecureCryptoException Thrown if the key under the LMK has not been set.
     * 
     */
    public ThalesKey getKeyUnderLmk() throws SecureCryptoException {

        // A key not requested at construction makes its getter throw rather than return null.
        if (keyUnderLmk != null) {

            return keyUnderLmk;

        } else {

            throw new SecureCryptoException("No key under Lmk in HsmResponseMessage");
        }
    }

    /**
     * Returns the key under the ZMK.
     * 
     * @throws SecureCryptoException Thrown if the key under the ZMK has not been set.
     * 
     */
    public ThalesKey getKeyUnderZmk() throws SecureCryptoException {

        if (keyUnderZmk != null) {

            return keyUnderZmk;

        } else {

            throw new SecureCryptoException("No key under Zmk in HsmResponseMessage");
        }
    }

    /**
     * Returns the Key Check Value (KCV) of the key.
     * 
     */
    public byte[] getKcv() {

        return kcv;
    }

    /**
     * Returns the complete response.
     * 
     */
    @Override
    public byte[] getResponse() throws HsmException {

        return data;
    }

    /**
     * Defines the data for this message.
     * 
     * @param data The data which will get processed into the message.
     * 
     */
    @Override
    protected void setData(final byte[] data) throws HsmException {

        if (log.isTraceEnabled()) {
            log.trace("set data=" + ByteArrayUtilities.stringify(data));
        }

        this.data = data;
    }
}
