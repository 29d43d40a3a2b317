package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

/**
 * This command is used to Wrap a symmetric key encrypted under a local master key (LMK) with a KEK.
 * 
 */
public class Hsm9000ExportUnderKekCmdMsg extends Hsm9000GenericKeyCmdMsg {

    private static final long serialVersionUID = -2560990095373676432L;
    private static final String MSG_HEADER = "wrap";
    private static final String CMD_CODE = "K8";

    /**
     * Construct an instance using the supplied parameters.
     * 
     * @param keyType
     * @param keyData
     * @param keyEncKeyData
     * @throws SecureCryptoException
     */
    public Hsm9000ExportUnderKekCmdMsg(String keyType, byte[] keyData, byte[] keyEncKeyData) throws SecureCryptoException {
        // The output scheme is always 'X', whatever the length of the key being wrapped.
        super(MSG_HEADER, CMD_CODE, keyType, keyData, keyEncKeyData, 'X');
    }
}
