package com.evvalio.hsm;

import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * This is an implementation of the ReEncryptData HSM command. The purpose of this command is to decrypt data encrypted under a 'source' key and re-encrypt
 * the data under the corresponding 'destination' key.
 */
public class Hsm9000TransformDataBlockCmdMsg extends Hsm9000MsgEncryptionCmdMsg {

    private static final long serialVersionUID = 5321968804644630274L;

    private static final String MSG_HEADER = "ReED";

    private static final String CMD_CODE = "M4";

    /**
     * Constructs a new transform data cmd msg.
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
    public Hsm9000TransformDataBlockCmdMsg(final byte[] image, final ProtectedKey srcKey, final byte[] srcIv, final CipherMode srcMode, final ProtectedKey destKey,
            final byte[] destIv, final CipherMode destMode) throws SecureCryptoException {

        // Both keys are passed, so the body carries two mode codes and both key fields. Each IV is
        // still written only when non-null. getNumOfIvs on this command gives the count the
        // response needs to find the re-encrypted image.
        super(MSG_HEADER, CMD_CODE, image, srcKey, srcIv, srcMode, destKey, destIv, destMode);
    }
}
