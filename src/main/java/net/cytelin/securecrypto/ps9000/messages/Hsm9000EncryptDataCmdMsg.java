/*
 * Builds a PU request that encrypts data under a key wrapped by an LMK variant. It maps the
 * two-byte LMK pair to a key flag, then appends the raw key, the cipher mode flag, the IV for CBC,
 * a three-digit decimal length and the raw data. It then finalises. Every status code is described
 * from the shared table.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 *
 * Encrypts data using a key wrapped under an LMK variant.
 *
 */
public class Hsm9000EncryptDataCmdMsg extends ThalesCommandMessage {

    private static final long serialVersionUID = -6114957418621971631L;

    private static final String MSG_HEADER = "encD";
    private static final String CMD_CODE = "PU";
    /**
     * Number of decimal digits in the clear-data length field; example: 45 bytes are written as
     * "045".
     */
    private static final int CLEAR_DATA_LENGTH_LENGTH = 3;

    public Hsm9000EncryptDataCmdMsg(final byte[] image,
                                    final byte[] lmkVariant,
                                    final byte[] keyData,
                                    final CipherMode mode,
                                    final byte[] iv,
                                    final Integer lmkSet)
            throws SecureCryptoException {
        super(MSG_HEADER, CMD_CODE, lmkSet);

        char keyFlag;

        // lmkVariant must hold at least two bytes. The first picks the key flag: 30 gives '0', 31
        // gives '1', and any other value is rejected.
        switch (lmkVariant[0]) {
            case 30:
                keyFlag = '0';
                break;

            case 31:
                keyFlag = '1';
                break;

            default:
                throw new SecureCryptoException("Unsupported lmk=" + lmkVariant[0]);
        }

        // Only variant 0 is accepted; other variants are rejected
        switch (lmkVariant[1]) {
            // The flag is appended only in this case, so no request is built when the second byte
            // is anything other than 0.
            case 0:
                append(keyFlag);
                break;

            case 1:
                keyFlag += 2;
                throw new SecureCryptoException("Unsupported lmk=" + lmkVariant[0]);

            default:
                throw new SecureCryptoException("Unsupported lmk=" + lmkVariant[0]);
        }

        appendBinary(keyData);
        // CBC sends '1' and then the IV in hex; every other mode sends '0'.
        append(mode.equals(CipherMode.CBC) ? '1' : '0');
        // iv is read only for CBC, so other modes may pass null.
        if (mode.equals(CipherMode.CBC)) {
            appendHex(iv);
        }

        appendN(image.length, CLEAR_DATA_LENGTH_LENGTH, false);
        appendBinary(image);

        finaliseData();
    }

    @Override
    public String getStatusCodeDescription(final int statusCode) {
        return PS9000StandardErrorMessages.getDescription(statusCode);
    }
}
