/*
 * Parses an M6 response. The first 16 bytes of the body are taken as hex text and converted into
 * the MAC bytes. The full body stays available from getResponse.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;

import org.apache.log4j.Logger;

public class Hsm9000AuthenticationRspMsg extends HsmResponseMessage {

    private static final Logger log = Logger.getLogger(Hsm9000AuthenticationRspMsg.class);

    /**
     * Assigned only by setData, which must have run inside super(msg) because the constructor
     * reads it right after. It has no initializer because a field initializer runs after super and
     * would overwrite the value.
     */
    private byte[] data;
    private final byte[] mac;

    public Hsm9000AuthenticationRspMsg(final byte[] msg)
            throws HsmException {
        super(msg);

        if (data.length < 16) {
            throw new HsmException("Response from HSM M6 command was too short");
        }

        // Only the first 16 bytes are taken as the MAC text; any bytes after them are ignored
        // here.
        String macHex = new String(data, 0, 16);

        try {
            mac = ByteArrayUtilities.byteify_nospaces(macHex);
        }
        catch (NumberFormatException x) {
            String errMsg = "Failed to calculate MAC because the MAC returned from the HSM contained non-hex digits: " + macHex;
            log.warn(errMsg, x);
            throw new HsmException(errMsg, x);
        }
    }

    @Override
    public byte[] getResponse()
            throws HsmException {
        return data;
    }

    @Override
    protected void setData(final byte[] data)
            throws HsmException {
        this.data = data;
    }

    public byte[] getMac() {
        return mac;
    }
}
