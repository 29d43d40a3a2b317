package com.evvalio.hsm;

import com.evvalio.securecrypto.CardScheme;
import com.evvalio.securecrypto.HashAlgorithm;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.SignatureAlgorithm;

import org.apache.log4j.Logger;

/**
 * Issuer certificate request
 */
public class Hsm9000GenerateIssuerCertCmdMsg extends HsmCommandMessage {

    private static final long serialVersionUID = -669053721903469208L;
    private static final Logger logger = Logger.getLogger(Hsm9000GenerateIssuerCertCmdMsg.class);
    private static final String CMD_CODE = "KE";
    private static final String MSG_HDR = "gIss";
    private static final int ADJUSTED_BIN_LEN = 8;

    // Input
    private final byte[] data;

    /**
     * @param serviceIdentifier block number created by the issuer to identify the block of keys being generated
     * @param cardScheme specifies the card scheme to be used either Visa, MasterCard or American Express
     * @param modulusLength the bit length of the key modulus
     * @param certificateExpirationDate certificate expiration date
     * @param signatureAlgorithm Specifies the signature algorithm
     * @param bin issuer ID (BIN), 8 chars, padded with trailing F if necessary
     * @param hashAlgorithm Specifies the hash type, only SHA-1 is supported
     * @param trackingNumber tracking number used to identify the keys being generated
     * @param publicExponent
     * @throws SecureCryptoException
     */
    public Hsm9000GenerateIssuerCertCmdMsg(
            byte[] serviceIdentifier,
            CardScheme cardScheme,
            int modulusLength,
            byte[] certificateExpirationDate,
            SignatureAlgorithm signatureAlgorithm,
            byte[] bin,
            HashAlgorithm hashAlgorithm,
            byte[] trackingNumber,
            byte[] publicExponent) throws SecureCryptoException {

        super(MSG_HDR, CMD_CODE);

        byte[] adjustedBin = new byte[ADJUSTED_BIN_LEN];

        // A BIN longer than 8 bytes is rejected. Anything shorter is accepted and padded below.
        if (bin.length > ADJUSTED_BIN_LEN) {
            throw new SecureCryptoException(
                    "Invalid data for bin. Must consist of 3 to 8 digits, but "
                            + HsmUtilities.stringify_nospaces(bin)
                            + " consists of "
                            + bin.length
                            + " bytes!");

        }
        if (bin.length < ADJUSTED_BIN_LEN) {
            logger.warn("Bin is not " + ADJUSTED_BIN_LEN + " digits long! It will be padded with F's!");
        }

        // The BIN is right-padded with 'F' to 8 bytes, for example "123456" becomes "123456FF".
        System.arraycopy(bin, 0, adjustedBin, 0, bin.length);

        for (int i = bin.length; i < ADJUSTED_BIN_LEN; i++) {
            adjustedBin[i] = (byte) 'F';
        }

        // The only checks are at least 400 and the low three bits clear. For example, 1024 passes,
        // and both 399 and 1028 fail.
        if (modulusLength < 400) {
            throw new SecureCryptoException(
                    "Modulus length must be between 0400 and 2048.  Not allowed: "
                            + modulusLength);
        }
        else if ((modulusLength & 0x07) != 0x00) {
            throw new SecureCryptoException(
                    "Modulus length must be a multiple of 8 bytes.  Not allowed: "
                            + modulusLength);
        }

        HsmCommandBuilder cmd = new HsmCommandBuilder();

        // Card scheme flag
        cmd.appendB(cardScheme.getChar());

        // Certificate Type
        cmd.appendB('0');

        if (HashAlgorithm.SHA1.equals(hashAlgorithm)) {
            // Hash ID: 01 - SHA-1
            cmd.appendH("01");
        }
        else {
            throw new SecureCryptoException(
                    "Only HashAlgorithm=SHA1 supported, not " + hashAlgorithm);
        }


        // Signature algorithm
        cmd.appendN2(signatureAlgorithm.getValue());

        // Modulus length
        cmd.appendN4(modulusLength);
        cmd.appendB(';');

        // The length is sent in bits, not bytes. For example, a 3-byte exponent is sent as "0024".
        cmd.appendN4(8 * publicExponent.length); // public exponent length in bits, 4 position numeric

        cmd.appendB(publicExponent);
        cmd.appendB(';');

        // The BIN and the next three fields are appended as given, with no length or check, so
        // each must already be in its final encoded size.
        cmd.appendB(adjustedBin);

        cmd.appendB(certificateExpirationDate);
        cmd.appendB(serviceIdentifier);
        cmd.appendB(trackingNumber);

        this.data = cmd.getBytes();
    }

    @Override
    byte[] getData() throws HsmException {
        return data;
    }

    @Override
    void setData(byte[] data) throws HsmException {
        throw new HsmException("Not implemented");
    }
}
