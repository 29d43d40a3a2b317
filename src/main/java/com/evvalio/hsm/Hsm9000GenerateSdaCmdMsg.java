package com.evvalio.hsm;

import com.evvalio.securecrypto.HashAlgorithm;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * Builds the KM command that has the HSM sign static authentication data. The whole command body
 * is assembled once in the constructor and kept in data.
 */
public class Hsm9000GenerateSdaCmdMsg extends HsmCommandMessage {
    private static final long serialVersionUID = 6816127370702340488L;

    private static final String CMD_CODE = "KM";

    private static final String MSG_HDR = "sdas";

    private static final int FLAG_SHA1 = 1;

    private static final int FLAG_PRIVATEKEYPROVIDED = 99;

    private static final int PAN_AND_PSN_LEN = 16;

    private final byte[] data;

    /**
     * 
     * @param dataAuthenticationCode
     *            fixed data authentication code that is to be included under the signature
     * @param staticAuthenticationData
     *            the static data to be signed
     * @param hashAlgorithm
     *            the hash algorithm used to calculate the hash of the staticAuthenticationData
     * @param signingKey
     *            the RSA IssuerSignature private key used to calculate the signature
     */
    public Hsm9000GenerateSdaCmdMsg(byte[] dataAuthenticationCode, byte[] staticAuthenticationData,
            HashAlgorithm hashAlgorithm, ProtectedKey signingKey) throws SecureCryptoException {
        this(dataAuthenticationCode, staticAuthenticationData, hashAlgorithm, signingKey, null, null);
    }

    /**
     * 
     * @param staticAuthenticationData
     *            the static data to be signed
     * @param hashAlgorithm
     *            the hash algorithm used to calculate the hash of the staticAuthenticationData
     * @param signingKey
     *            the RSA IssuerSignature private key used to calculate the signature
     * @param mkDac
     *            key used to calculate a dac, e.g. emv visa dac
     * @param panAndPsn
     *            pan and psn; only the last 16 chars are used
     */
    public Hsm9000GenerateSdaCmdMsg(byte[] staticAuthenticationData, HashAlgorithm hashAlgorithm,
            ProtectedKey signingKey, ProtectedKey mkDac, String panAndPsn) throws SecureCryptoException {
        this(null, staticAuthenticationData, hashAlgorithm, signingKey, mkDac, panAndPsn);
    }

    @SuppressWarnings("synthetic-access")
    protected Hsm9000GenerateSdaCmdMsg(byte[] dataAuthenticationCode, byte[] staticAuthenticationData,
            HashAlgorithm hashAlgorithm, ProtectedKey signingKey, ProtectedKey mkDac, String panAndPsn)
            throws SecureCryptoException {
        super(MSG_HDR, CMD_CODE);

        // either a fixed dac or both dac key and pan/psn must be passed in
        boolean fixedDac;
        // Exactly one DAC source is accepted. It is either a fixed dataAuthenticationCode with
        // mkDac and panAndPsn both null, or mkDac and panAndPsn both set with no fixed code. Any
        // other mix throws, including all three null.
        if (dataAuthenticationCode != null && mkDac == null && panAndPsn == null) {
            fixedDac = true;
        } else if (dataAuthenticationCode == null && mkDac != null && panAndPsn != null) {
            fixedDac = false;
        } else {
            throw new SecureCryptoException("this should never happen");
        }

        final HsmCommandBuilder cmd = new HsmCommandBuilder();
        // The key is converted before its length is taken, so the length field matches the bytes
        // appended after it.
        byte[] keyDataAsBytes = HsmUtilities.convertVOPKeytoSCDGKey(signingKey.getKeyValue());
        int signingKeyLen = keyDataAsBytes.length;

        if (HashAlgorithm.SHA1.equals(hashAlgorithm)) {
            cmd.appendN2(FLAG_SHA1);
            if (fixedDac) {
                cmd.appendB(dataAuthenticationCode);
            } else {
                // When the DAC comes from mkDac and panAndPsn, "0000" stands where the fixed code
                // would go.
                cmd.appendB("0000");
            }
            cmd.appendN4(staticAuthenticationData.length); // length of the static data (= length of the data that is to be signed)
            cmd.appendB(staticAuthenticationData);
            // The ';' closes the static data. The key fields that follow must keep this order.
            cmd.appendB(';');

            cmd.appendN2(FLAG_PRIVATEKEYPROVIDED);
            cmd.appendN4(signingKeyLen);
            cmd.appendB(keyDataAsBytes);
            if (!fixedDac) {
                cmd.appendB(';');

                cmd.appendB(mkDac.getKeyValue());

                // PAN AND PSN length is fixed to 16 bytes
                final int initialLength = panAndPsn.length();
                // Shorter values are left padded with '0' to 16 characters, so "1234" is sent as
                // twelve zeros followed by "1234".
                for (int count = initialLength; count < PAN_AND_PSN_LEN; count++) {
                    cmd.appendB('0');
                }

                // Longer values keep only their last 16 characters, so a 19-character value loses
                // its first 3.
                if (panAndPsn.length() > PAN_AND_PSN_LEN) {
                    cmd.appendB(panAndPsn.substring(panAndPsn.length() - PAN_AND_PSN_LEN).getBytes());
                } else {
                    cmd.appendB(panAndPsn.getBytes());
                }
            }
            data = cmd.getBytes();
        } else {
            // Any algorithm other than SHA1 is rejected, and so is a null hashAlgorithm.
            throw new SecureCryptoException("Only HashAlgo SHA1 supported, not " + hashAlgorithm);
        }
    }

    @Override
    byte[] getData() throws HsmException {
        return data;
    }

    @Override
    void setData(byte[] a_data) throws HsmException {
        throw new HsmException("Not implemented");
    }

}
