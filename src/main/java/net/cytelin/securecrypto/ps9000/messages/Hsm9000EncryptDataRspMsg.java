/*
 * Holds a PU response body as stored by setData during construction, and returns it unchanged from
 * getResponse. Each setData call and each getResponse call logs the body at info level.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;

import org.apache.log4j.Logger;

public class Hsm9000EncryptDataRspMsg extends HsmResponseMessage {

    private static final long serialVersionUID = -3139284825196503475L;
    private static final Logger log = Logger.getLogger(Hsm9000EncryptDataRspMsg.class);

    /**
     * Assigned by setData from inside super(msg); it has no initializer, so the value set there is
     * kept.
     */
    private byte[] data;

    public Hsm9000EncryptDataRspMsg(final byte[] msg)
            throws HsmException {
        super(msg);
    }

    @Override
    public byte[] getResponse()
            throws HsmException {

        log.info("getResponse()=" + new String(data));
        log.info("getResponse()=" + ByteArrayUtilities.stringify(data));
        
        return data;
    }

    @Override
    protected void setData(final byte[] data)
            throws HsmException {

        log.info("set data=" + ByteArrayUtilities.stringify(data));
        this.data = data;
    }
}
