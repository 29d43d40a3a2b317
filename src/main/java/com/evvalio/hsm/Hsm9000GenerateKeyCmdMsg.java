/*
 * Builds the ASCII data for an A0 key generation request: a mode digit, the key type code and a
 * key scheme letter, then a section carrying the supplied key when there is one, and then the key
 * block attributes when a key block is given. The two-argument constructor passes null for both,
 * so it yields mode '0' and only a single, double or triple length letter.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.RefinedKeyUsage;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.thales.KeyBlock;

public class Hsm9000GenerateKeyCmdMsg extends Hsm9000GenericKeyCmdMsg {
    private static final long serialVersionUID = -2560990095373676432L;
    private static final String MSG_HEADER = "genK";
    private static final String CMD_CODE = "A0";

    public Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage keyType, int keySize, byte[] masterKeyData, KeyBlock keyBlock)
        throws SecureCryptoException {

        super(MSG_HEADER, CMD_CODE);

        StringBuffer sData = new StringBuffer();

        // A null masterKeyData selects mode '0'; any supplied key selects '1', which also decides
        // whether the ';0...?' section below is written.
        char mode = (masterKeyData == null) ? '0' : '1';

        sData.append(mode); // 0 = generate only, 1 = also encrypt under the supplied key
        sData.append(keyType.getSmExt9000()); // Key type


        // With a key block the scheme letter is X or Y; without one it is Z, U or T, chosen by a
        // bit size of 64, 128 or 192.
        if (keyBlock != null) {
            switch (keySize) {
                case 128:
                    sData.append('X'); // double length key
                    break;
                case 192:
                    sData.append('Y'); // triple length key
                    break;
            }
        } else {
            switch (keySize) {
                case 64:
                    sData.append('Z'); // single length key
                    break;
                case 128:
                    sData.append('U'); // double length key
                    break;
                case 192:
                    sData.append('T'); // triple length key
                    break;
            }
        }

        if (mode == '1') {
            sData.append(";0");
            // The key bytes are decoded with the platform default charset, as is the final
            // getBytes call.
            sData.append(new String(masterKeyData));
            sData.append('?');
        }

        // Key block attributes
        if (keyBlock != null) {
            sData.append('#');
            sData.append(keyBlock.getKeyUsage());
            sData.append(keyBlock.getAlgorithmAndKeyLength());
            sData.append(keyBlock.getModeOfUse());
            sData.append(keyBlock.getKeyVersionNumber());
            sData.append(keyBlock.getExportability());
            int numOfBlocks = keyBlock.getNumOfBlocks();
            // The block count is written as two digits, so 3 becomes "03" while 12 stays "12".
            if (numOfBlocks < 10) {
                sData.append('0');
            }
            sData.append(numOfBlocks);
            for (String optionalBlock : keyBlock.getOptionalBlocks().getBlocks()) {
                sData.append(optionalBlock);
            }
        }
        this.data = sData.toString().getBytes();
    }

    public Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage keyType, int keySize) throws SecureCryptoException {
        this(keyType, keySize, null, null);
    }

    @Override
    byte[] getData() throws HsmException {
        return this.data;
    }
}
