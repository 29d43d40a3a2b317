package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

/**
 * Base for key commands whose body is keyType, then keyData2, then keyData1, then one output key
 * scheme character.
 */
public abstract class Hsm9000GenericKeyCmdMsg extends HsmCommandMessage {

    private static final long serialVersionUID = -6046697966634206232L;

    /**
     * Byte array storing command message data.
     * */
    protected byte[] data;

    /**
     * Constructs a new key command message.
     * 
     * @param msgHeader
     *                HSM command message header
     * @param cmdCode
     *                HSM command code
     */
    protected Hsm9000GenericKeyCmdMsg(final String msgHeader, final String cmdCode) {
        super(msgHeader, cmdCode);
    }

    /**
     * Constructs a key cmd msg for importing the key.
     * 
     * @param msgHeader
     *                HSM command message header
     * @param cmdCode
     *                HSM command code
     * @param keyType
     *                The type of the key
     * @param keyData1
     *                Key data for key under zmk encoded as according to the VOP Key Scheme. The first byte of the key block is the key header specifying the key scheme
     *                used to encrypt the rest of the key data. This first byte is used as the key scheme in which the key will be returned.
     * @param keyData2
     *                Key data for zmk encoded as according to the VOP Key Scheme
     * @throws SecureCryptoException
     */
    protected Hsm9000GenericKeyCmdMsg(final String msgHeader, final String cmdCode, final String keyType,
            final byte[] keyData1, final byte[] keyData2) throws SecureCryptoException {

        // The output scheme defaults to the first byte of keyData1. An empty keyData1 throws
        // ArrayIndexOutOfBoundsException here.
        this(msgHeader, cmdCode, keyType, keyData1, keyData2, (char) keyData1[0]);
    }

    /**
     * Constructs a key cmd msg for importing the key.
     *
     * @param msgHeader
     *                HSM command message header
     * @param cmdCode
     *                HSM command code
     * @param keyType
     *                The type of the key
     * @param keyData1
     *                Key data for key under zmk encoded as according to the VOP Key Scheme
     * @param keyData2
     *                Key data for zmk encoded as according to the VOP Key Scheme
     * @param outputKeyScheme
     *                The key scheme to use for encrypting the key
     * @throws SecureCryptoException
     */
    @SuppressWarnings("synthetic-access")
    protected Hsm9000GenericKeyCmdMsg(final String msgHeader, final String cmdCode, final String keyType,
            final byte[] keyData1, final byte[] keyData2, final char outputKeyScheme) throws SecureCryptoException {

        super(msgHeader, cmdCode);

        StringBuffer sData = new StringBuffer();

        sData.append(keyType);
        // keyData2 (the zmk) is written before keyData1, the reverse of the parameter order.
        sData.append(new String(keyData2));
        sData.append(new String(keyData1));

        // The scheme is exactly one character and closes the body.
        sData.append(outputKeyScheme);

        // The String conversions here and above use the platform default charset, so key data is
        // expected to be plain ASCII.
        data = sData.toString().getBytes();

    }

    @Override
    void setData(final byte[] data) throws HsmException {
        throw new HsmException("Not implemented");
    }

    @Override
    byte[] getData() throws HsmException {
        return data;
    }

}
