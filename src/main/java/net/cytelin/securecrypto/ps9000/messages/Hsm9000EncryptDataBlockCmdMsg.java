package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;

/**
 *
 * <p> Encrypts binary data using the given key and cipher mode.
 *
 */
public class Hsm9000EncryptDataBlockCmdMsg extends Hsm9000MsgEncryptionCmdMsg {

    private static final long serialVersionUID = -2264880371108240611L;

    private static final String MSG_HEADER = "encD";
    private static final String CMD_CODE = "M0";

    /**
     * All field layout comes from Hsm9000MsgEncryptionCmdMsg; this class supplies only the M0
     * header and command code.
     */
    public Hsm9000EncryptDataBlockCmdMsg(final byte[] image,
                                         final ProtectedKey key,
                                         final CipherMode mode,
                                         final byte[] iv,
                                         final Integer lmkSet)
            throws SecureCryptoException {
        // The superclass takes iv before mode, the reverse of this constructor's parameter order.
        super(MSG_HEADER, CMD_CODE, image, key, iv, mode, lmkSet);
    }

    @Override
    public String getStatusCodeDescription(final int statusCode) {
        // Codes 2 to 6, 16 and 53 have M0-specific meanings; every other code uses the standard
        // descriptions.
        switch (statusCode) {
            case 2:
                return "Invalid Mode Flag field";

            case 3:
                return "Invalid Input Format Flag field";

            case 4:
                return "Invalid Output Format Flag field";

            case 5:
                return "Invalid Key Type field";

            case 6:
                return "Invalid Message Length field";

            case 16:
                return "Encryption Key Parity Error";

            case 53:
                return "Illegal Message Format";
        }

        return PS9000StandardErrorMessages.getDescription(statusCode);
    }
}
