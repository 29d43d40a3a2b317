/*
 * Builds an M6 MAC request with its fields in fixed order: mode flag, input coding, MAC algorithm,
 * key type, key usage code, wrapped key, optional IV, a four-hex-digit length and the raw data. It
 * then finalises with the optional LMK identifier. Every input check throws SecureCryptoException,
 * so a failure part way through means the constructor returns no object. Status codes the command
 * does not map fall back to the shared description table.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.hsm.HsmUtilities;
import com.evvalio.securecrypto.Key;
import com.evvalio.securecrypto.RefinedKeyUsage;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000DesKeySmExtension;
import net.cytelin.securecrypto.PS9000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

import org.apache.log4j.Logger;

/**
 *
 * Encapsulates an M6 command.  This command generates a MAC for the specified data.
 *
 */
public class Hsm9000AuthenticationCmdMsg extends ThalesCommandMessage {

    private static final long serialVersionUID = -2128787609350756974L;

    private static final Logger log = Logger.getLogger(Hsm9000AuthenticationCmdMsg.class);

    private static final String MSG_HEADER = "gMAC";
    private static final String CMD_CODE = "M6";

    public Hsm9000AuthenticationCmdMsg(final byte[] image,
                                       final boolean singleDes,
                                       final Key macKey,
                                       final byte[] iv,   // can be null
                                       final Integer lmkSet)
            throws SecureCryptoException {
        super(MSG_HEADER, CMD_CODE, lmkSet);

        // An IV is optional, but when given it must be exactly 8 bytes.
        if (iv != null && iv.length != 8) {
            String errMsg = "IV is not 8 bytes in length: " + HsmUtilities.stringify_nospaces(iv);
            log.warn(errMsg);
            throw new SecureCryptoException(errMsg);
        }

        // Mode
        char modeFlag = iv == null ? '1' : '2';
        append(modeFlag);

        // Input Coding
        append('0');

        // MAC Alg
        if (singleDes) {
            append("03");
        }
        else {
            append("01");
        }

        // Key Type
        append('0');

        // MAC Key
        PS9000DesKeySmExtension smExt = new PS9000DesKeySmExtension(macKey.getSMExtension());

        // Check that the key has the correct RefinedKeyUsage
        RefinedKeyUsage rku = smExt.getRku();
        // Only TAK or ZAK keys pass; this check runs after the first fields are appended, but a
        // throw here discards the partial body.
        if (!rku.equals(RefinedKeyUsage.TAK) && !rku.equals(RefinedKeyUsage.ZAK)) {
            String errMsg = "Invalid RefinedKeyUsage for MAC operation.  Required: TAK or ZAK, but got: " + rku;
            log.warn(errMsg);
            throw new SecureCryptoException(errMsg);
        }

        append(smExt.getRkuStr());

        ThalesKey thalesKey = new ThalesKey(macKey.getKeyValue(), macKey.getSMExtension());
        append(thalesKey.getKey());

        // IV
        if (iv != null) {
            appendHex(iv);
        }

        // Message Length
        if (image.length > 32000) {
            throw new SecureCryptoException("Size of data=" + image.length + " byte but maximum allowed size is 32000 bytes");
        }
        appendN(image.length, 4, true);

        // Message
        appendBinary(image);

        finaliseData();
    }

    @Override
    public String getStatusCodeDescription(final int statusCode) {
        switch (statusCode) {
            case 2:
                return "Invalid Mode Flag field";

            case 3:
                return "Invalid Input Format Flag field";

            case 4:
                return "Invalid MAC Algorithm field";

            case 5:
                return "Invalid Key Type field";

            case 6:
                return "Invalid Message Length field";

            case 9:
                return "Invalid Padding Method field";

            case 16:
                return "MAC Key Parity Error";
        }

        return PS9000StandardErrorMessages.getDescription(statusCode);
    }
}
