package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import org.apache.log4j.Logger;

/**
 * Instances of this response are received back from the HSM after a 'Translate Key Between LMK' command is issued.
 */
public class HsmDesMigrateOldToNewLmkRspMsg extends HsmResponseMessage {

    private static final Logger log = Logger.getLogger(HsmDesMigrateOldToNewLmkRspMsg.class);

    private byte[] data;

    /**
     * Constructs an DesMigrateOldToNewLmkRspMsg object, encapsulating the response message passed in.
     * 
     * @param msg
     *            Hsm response data byte array which contains the data fields.
     * @throws HsmException
     *             if an DesMigrateOldToNewLmkRspMsg response can not be construct from the supplied byte array.
     */
    public HsmDesMigrateOldToNewLmkRspMsg(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Method returns the translated variant-encrypted key
     * 
     * @return new translated DES key
     * @throws SecureCryptoException
     */
    public String getNewKeyValue() throws SecureCryptoException {
        // setData stores the data without checking it, so a malformed key is only detected here,
        // and the parse is repeated on every call.
        ThalesKey tk = new ThalesKey(data);
        return tk.getKey();
    }

    protected void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Returns the same array stored by setData, not a copy.
     */
    protected byte[] getResponse() {
        return data;
    }
}
