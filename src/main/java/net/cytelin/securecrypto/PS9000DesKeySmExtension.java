/*
 * Validates a four-byte SM extension and splits it into a RefinedKeyUsage, looked up from its
 * first three bytes, and the fourth byte kept as a char.
 */
package net.cytelin.securecrypto;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.RefinedKeyUsage;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * SM Extension = RKU (3 bytes) + thalesKeyPrefix
 */
public class PS9000DesKeySmExtension {

    private final RefinedKeyUsage rku;
    private final char thalesKeyPrefix;


    public PS9000DesKeySmExtension(byte[] smExtension) throws SecureCryptoException {
        if (smExtension == null) {
            throw new SecureCryptoException("SM Extension is null");
        }
        // Null, wrong length and an unrecognised usage string each raise SecureCryptoException, so
        // a constructed object always has a non-null rku.
        if (smExtension.length != 4) {
            throw new SecureCryptoException("SM Extension for a PS9000 DES key must have length 4, but SM Extension="+ByteArrayUtilities.stringify_nospaces(smExtension));
        }
        // Decodes bytes 0 to 2 with the platform default charset.
        final String rkuStr = new String(smExtension, 0, 3);
        this.rku = RefinedKeyUsage.fromKeyType(rkuStr);
        if (this.rku == null) {
            throw new SecureCryptoException("Failed to interpret SM Extension: "+new String(smExtension));
        }
        this.thalesKeyPrefix = (char) smExtension[3];
    }

    public RefinedKeyUsage getRku() {
        return rku;
    }

    /**
     * The text comes from the RefinedKeyUsage itself rather than from the input bytes.
     */
    public String getRkuStr() {
        return rku.getSmExt9000();
    }

    public char getThalesKeyPrefix() {
        return thalesKeyPrefix;
    }
}
