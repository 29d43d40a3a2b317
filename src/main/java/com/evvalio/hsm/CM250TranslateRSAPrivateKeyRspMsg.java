/*
 * Keeps the payload passed to setData and, on request, parses the translated private key from it:
 * a four-character decimal length followed by that many key bytes. getResponse returns the same
 * stored array, and the LMK pair, variant and key type code are fixed values.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

import org.apache.log4j.Logger;

public class CM250TranslateRSAPrivateKeyRspMsg extends HsmResponseMessage {

    private static final Logger log =
        Logger.getLogger(CM250TranslateRSAPrivateKeyRspMsg.class);

    private byte[] data;

    public CM250TranslateRSAPrivateKeyRspMsg(byte[] msg)
        throws HsmException
    {
        super(msg);
    }

    protected void setData(byte[] data)
        throws HsmException
    {
        this.data = data;
    }

    protected byte[] getResponse()
        throws HsmException
    {
        return data;
    }

    public byte[] getPrivateKey()
        throws SecureCryptoException
    {
        if (data.length < 4) {
            throw new SecureCryptoException
                ("Response too short: Private Key length missing or not fully present");
        }

        int pos = 0;
        byte[] privateKeyLenBytes = new byte[4];
        System.arraycopy(data, pos, privateKeyLenBytes, 0, 4);
        pos += 4;
        // The length prefix is read as text, so "0256" parses to 256; text that parseInt rejects
        // is reported below.
        String privateKeyLenStr = new String(privateKeyLenBytes);
        int privateKeyLen;
        try {
            privateKeyLen =
                Integer.parseInt(privateKeyLenStr);
        }
        catch (NumberFormatException x) {
            throw new SecureCryptoException
                ("Private Key Length field is not a valid integer: " + privateKeyLenStr);
        }

        // Bytes past 4 + length are ignored; for example, 270 bytes with prefix "0256" pass the
        // check, and bytes 4 to 259 are returned.
        if (data.length < (4 + privateKeyLen)) {
            throw new SecureCryptoException
                ("Response too short: Private Key missing or not fully present");
        }

        byte[] privateKey = new byte[privateKeyLen];
        System.arraycopy(data, pos, privateKey, 0, privateKeyLen);

        return privateKey;
    }

    public int getLmkPair() { return 34; }
    public int getVariant() { return 0; }
    public String getKeyTypeCode() { return "00D"; }
}
