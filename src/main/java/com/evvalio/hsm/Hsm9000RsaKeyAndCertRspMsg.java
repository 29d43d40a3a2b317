/*
 * Parses an HSM response holding an encrypted RSA key, an ICC certificate and a public key
 * remainder into EmvDdaData when asked. The constructor stores two caller-supplied lengths, and
 * the bytes arrive through setData, which must run before getDdaData. getDdaData reads the key in
 * CRT layout or modulus/exponent layout and then calls setIccCert and setRemainder, which fill two
 * fields from the shared data buffer.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.EmvDdaData;

import org.apache.log4j.Logger;

public class Hsm9000RsaKeyAndCertRspMsg extends HsmResponseMessage {

    private static final long serialVersionUID = -4952552042645821346L;

    private static final Logger logger = Logger.getLogger(Hsm9000RsaKeyAndCertRspMsg.class);

    private byte[] data;

    private final int lengthCrtComponents;

    private final int lengthExpMod;

    private byte[] iccCert;

    private byte[] iccPublicKeyRemainder;

    public Hsm9000RsaKeyAndCertRspMsg(final byte[] msg, final int lenCrtComponents, final int lenExpMod) throws HsmException {

        super(msg);

        this.lengthCrtComponents = lenCrtComponents;
        this.lengthExpMod = lenExpMod;

    }

    @Override
    void setData(final byte[] data) throws HsmException {
        this.data = data;

    }

    @Override
    byte[] getResponse() throws HsmException {
        return data;
    }

    public EmvDdaData getDdaData() {

        EmvDdaData emvDdaData;

        // The CRT layout wins when both lengths are positive; here only the sign of
        // lengthCrtComponents matters, since the component size comes from data byte 0.
        if (lengthCrtComponents > 0) {

            logger.debug("RSA key is provided as CRT components");

            // parse response into the emvDdaData object to return
            int componentLen = 0xFF & data[0];

            // CRT P
            byte[] encryptedCrtP = new byte[componentLen];
            // Component k starts at 1 + k * componentLen; for example, with componentLen 64, P
            // starts at 1, Q at 65, U at 257, and the certificate length field at 321.
            System.arraycopy(data, 1 + 0 * componentLen, encryptedCrtP, 0, componentLen);

            // CRT Q
            byte[] encryptedCrtQ = new byte[componentLen];
            System.arraycopy(data, 1 + 1 * componentLen, encryptedCrtQ, 0, componentLen);

            // CRT DP
            byte[] encryptedCrtDP = new byte[componentLen];
            System.arraycopy(data, 1 + 2 * componentLen, encryptedCrtDP, 0, componentLen);

            // CRT DQ
            byte[] encryptedCrtDQ = new byte[componentLen];
            System.arraycopy(data, 1 + 3 * componentLen, encryptedCrtDQ, 0, componentLen);

            // CRT U
            byte[] encryptedCrtU = new byte[componentLen];
            System.arraycopy(data, 1 + 4 * componentLen, encryptedCrtU, 0, componentLen);

            // ICC Cert
            int remainderPos = setIccCert(1 + 5 * componentLen);

            // public key remainder
            setRemainder(remainderPos);

            emvDdaData = new EmvDdaData(iccCert, iccPublicKeyRemainder, encryptedCrtP, encryptedCrtQ, encryptedCrtDP, encryptedCrtDQ, encryptedCrtU);

        } else if (lengthExpMod > 0) {

            logger.debug("RSA key is provided as Exponent/Modulus");

            byte[] encryptedModulusExponent = new byte[lengthExpMod];
            // The first lengthExpMod bytes hold the encrypted key, and the certificate length
            // field starts right after them.
            System.arraycopy(data, 0, encryptedModulusExponent, 0, lengthExpMod);

            // ICC Cert
            int remainderPos = setIccCert(lengthExpMod);

            // public key remainder
            setRemainder(remainderPos);

            emvDdaData = new EmvDdaData(iccCert, iccPublicKeyRemainder, encryptedModulusExponent);

        } else {
            // If neither length is positive, this logs the problem and returns null instead of
            // throwing.
            logger.error("Either lengthCrtComponents or lengthExpMod must be > 0!");
            return null;
        }

        return emvDdaData;

    }

    /**
     * Reads two ASCII hex digits as a length, then copies that many bytes that follow; for
     * example, the digits "1A" give 26 bytes.
     */
    private void setRemainder(int pos) {
        String s = new String(new byte[] { data[pos++], data[pos++] });
        int len = Integer.parseInt(s, 16);
        iccPublicKeyRemainder = new byte[len];
        System.arraycopy(data, pos, iccPublicKeyRemainder, 0, len);
    }

    /**
     * This uses the same two-hex-digit length prefix as setRemainder and returns the offset just
     * past the certificate, where the remainder's length field begins.
     */
    private int setIccCert(int pos) {
        String s = new String(new byte[] { data[pos++], data[pos++] });
        int len = Integer.parseInt(s, 16);
        iccCert = new byte[len];
        System.arraycopy(data, pos, iccCert, 0, len);
        return pos + len;
    }

}
