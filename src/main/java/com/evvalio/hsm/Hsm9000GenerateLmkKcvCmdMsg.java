/*
 * Builds the data for a BU check value request from a protected key: the first and third
 * characters of its SM extension, a length flag derived from the key size, and the key text.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

public class Hsm9000GenerateLmkKcvCmdMsg extends HsmCommandMessage {

    private static final long serialVersionUID = -3723334641684549952L;

    private static final String MSG_HEADER = "ckcv";
    private static final String CMD_CODE = "BU";

    private final byte[] data;

    public Hsm9000GenerateLmkKcvCmdMsg(ProtectedKey key) throws SecureCryptoException {

        super(MSG_HEADER, CMD_CODE);

        ThalesKey thalesKey = new ThalesKey(key.getKeyValue());

        // Maps the key size in bits to a flag, so 64 gives 0, 128 gives 1 and 192 gives 2.
        int keyLengthFlag = (thalesKey.getKeySize() / 64) - 1;

        StringBuffer sData = new StringBuffer();
        sData.append((char) key.getSMExtension()[0]);
        sData.append((char) key.getSMExtension()[2]);
        sData.append(keyLengthFlag);
        sData.append(thalesKey.getKey());

        this.data = sData.toString().getBytes();
    }

    @Override
    void setData(byte[] data) throws HsmException {
        throw new HsmException("Not implemented");
    }

    @Override
    byte[] getData() throws HsmException {
        return data;
    }
}
