/*
 * Wraps the reply to an encrypt or decrypt data command. The base class supplies the payload
 * through setData. The caller passes how many IVs the reply contains. The layout read here is one
 * 16-character slot per IV, then a 4-character length field, then the encrypted image.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;

import org.apache.log4j.Logger;

/**
 * Response message for encrypting or decrypting data.
 * 
 */
public class Hsm9000MsgEncryptionRspMsg extends HsmResponseMessage {

    private static final int MSG_LEN_LEN = 4;

    private static final long serialVersionUID = -3139284825196503475L;

    private static final Logger log = Logger.getLogger(Hsm9000MsgEncryptionRspMsg.class);

    private static final int IV_LEN = 16;

    private byte[] data;

    private final int numOfIvsInResponse;

    public Hsm9000MsgEncryptionRspMsg(final byte[] msg, final int numOfIvsInResponse) throws HsmException {

        super(msg);

        this.numOfIvsInResponse = numOfIvsInResponse;
    }

    @Override
    public byte[] getResponse() throws HsmException {
        return data;
    }

    public byte[] getEncryptedImage() {

        // The image starts after the IV slots and the length field and runs to the end. For
        // example, with 2 IVs and 60 bytes of data, it starts at 36 and is 24 bytes long.
        final int dataLen = data.length - MSG_LEN_LEN - (numOfIvsInResponse * IV_LEN);
        final int dataStart = (numOfIvsInResponse * IV_LEN) + MSG_LEN_LEN;

        final byte[] encryptedImage = new byte[dataLen];

        System.arraycopy(data, dataStart, encryptedImage, 0, dataLen);

        return encryptedImage;
    }

    public byte[] getOutputIV() {

        // Returns the first 16-byte slot when at least one IV is present. When no IV is present,
        // it returns null.
        if (numOfIvsInResponse > 0) {
            final byte[] outIv = new byte[IV_LEN];

            System.arraycopy(data, 0, outIv, 0, IV_LEN);

            return outIv;
        } else {
            return null;
        }

    }

    @Override
    protected void setData(final byte[] data) throws HsmException {
        this.data = data;
    }
}
