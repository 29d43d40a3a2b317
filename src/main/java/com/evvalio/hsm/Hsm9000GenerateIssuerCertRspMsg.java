package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.DerEncodedPublicKey;
import com.evvalio.securecrypto.IssuerCertRequest;
import com.evvalio.securecrypto.SecureCryptoException;

import org.apache.log4j.Logger;

/**
 * Response message for the issuer certificate generation command.
 */
public class Hsm9000GenerateIssuerCertRspMsg extends HsmResponseMessage {

    private static final long serialVersionUID = 7738140862703330340L;
    private static final Logger log = Logger.getLogger(Hsm9000GenerateIssuerCertRspMsg.class);

    private static final int MAC_LEN = 4;

    /** Response (filled when parsing the response) */
    private byte[] data;

    /**
     * Parsing is deferred to getIssuerData, which needs data to have been filled through setData.
     */
    public Hsm9000GenerateIssuerCertRspMsg(byte[] msg)
            throws HsmException {
        super(msg);
    }

    @Override
    void setData(byte[] data) throws HsmException {
        this.data = data;
    }

    @Override
    byte[] getResponse() throws HsmException {
        return this.data;
    }

    /**
     * Parses the response and extracts the exchange data
     *
     * @return an IssuerCertRequest with the decoded exchange data
     * @throws SecureCryptoException
     */
    public IssuerCertRequest getIssuerData() throws SecureCryptoException {
        int pos = 0;

        // MAC, 4 byte
        byte[] mac = new byte[MAC_LEN];
        // The response starts with a 4-byte MAC. Each later field is located by advancing pos past
        // the one before it.
        System.arraycopy(data, pos, mac, 0, MAC_LEN);
        pos += MAC_LEN;

        // DER encoded public key (the issuer public key)
        DerEncodedPublicKey derPublicKey = new DerEncodedPublicKey(data, pos);
        byte[] publicKey = derPublicKey.getPublicKey();
        // The DER public key has variable length, so the offset moves by the number of bytes the
        // decoder actually consumed.
        pos += derPublicKey.getNumBytesRead();

        // Length of the private key
        int privKeyLen = HsmUtilities.readIntegerFromByteArray(4, pos, data);
        pos += 4;

        // Private key
        byte[] privKey = new byte[privKeyLen];
        System.arraycopy(data, pos, privKey, 0, privKeyLen);
        pos += privKeyLen;

        // Length of the certificate
        int certLen = HsmUtilities.readIntegerFromByteArray(4, pos, data);
        pos += 4;

        // Certificate
        byte[] cert = new byte[certLen];
        System.arraycopy(data, pos, cert, 0, certLen);
        pos += certLen;

        // Length of the hash
        int hashLen = HsmUtilities.readIntegerFromByteArray(2, pos, data);
        pos += 2;

        // Hash
        byte[] hash = new byte[hashLen];
        System.arraycopy(data, pos, hash, 0, hashLen);
        pos += certLen;

        // The HSM returns the hash as hex text, which is decoded to raw bytes below. The
        // conversion uses the platform default charset.
        String hashStr = new String(hash);
        byte[] hashBytes;

        try {
            hashBytes = ByteArrayUtilities.byteify_nospaces(hashStr);
        }
        catch (NumberFormatException x) {
            String errMsg =
                "Non hexadecimal hash returned from HSM: " + hashStr;
            log.warn(errMsg, x);
            throw new SecureCryptoException(errMsg, x);
        }

        // Pack the the data into an IssuerCertRequest and send it back
        return new IssuerCertRequest(privKey, publicKey, cert, hashBytes, mac);
    }
}
