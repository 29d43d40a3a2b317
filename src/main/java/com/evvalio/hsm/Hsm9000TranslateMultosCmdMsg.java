package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

public class Hsm9000TranslateMultosCmdMsg extends HsmCommandMessage {

    private static final long serialVersionUID = 4275454278552072648L;

    private static final String CMD_CODE = "I6";

    private static final String MSG_HDR = "tMul";

    private final byte[] data;

    /**
     * Constructs a HSM translate multos cmd msg.
     * 
     * @param key
     *                key data
     * @param versionFlag
     *                version flag
     * @param ktu
     *                KTU
     * @param multosPubKeyCert
     *                multos certificate
     * @param mac
     *                mac
     * @param tkck_pk
     *                RSA-wrapped Multos ICC Transport private key
     * @throws SecureCryptoException
     */
    public Hsm9000TranslateMultosCmdMsg(final byte[] key, final byte versionFlag, final byte[] ktu, final byte[] multosPubKeyCert, final byte[] mac,
            final byte[] tkck_pk) throws SecureCryptoException {

        super(MSG_HDR, CMD_CODE);

        final HsmCommandBuilder cmd = new HsmCommandBuilder();

        // The field order is fixed: version flag, key, ktu length and ktu, ';', then mac and
        // tkck_pk, ';', then the certificate length and certificate, and a closing ';'.
        cmd.appendB(versionFlag);
        cmd.appendB(key);
        // Length prefixes come directly before the bytes they count.
        cmd.appendN3(ktu.length);
        cmd.appendB(ktu);
        cmd.appendB(';');
        // mac and tkck_pk have no length prefix, so they must already have the size the HSM
        // expects.
        cmd.appendB(mac);
        cmd.appendB(tkck_pk);
        cmd.appendB(';');
        cmd.appendN3(multosPubKeyCert.length);
        cmd.appendB(multosPubKeyCert);
        cmd.appendB(';');

        data = cmd.getBytes();
    }

    @Override
    byte[] getData() throws HsmException {
        return data;
    }

    @Override
    void setData(final byte[] data) throws HsmException {
        throw new HsmException("Not implemented");
    }

}
