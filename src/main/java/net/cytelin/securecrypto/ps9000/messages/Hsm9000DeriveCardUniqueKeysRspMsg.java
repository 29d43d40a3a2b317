/*
 * Splits a successful KI response body into wrapped keys and check values, choosing the layout
 * from the body length alone. A body of 60 bytes or more is read as three prefixed keys. A body of
 * 20, 23, 28 or 31 bytes is read as one derivation key. Any other length throws HsmException, and
 * when the HSM error code is not 0 every key field is left null.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;

import org.apache.log4j.Logger;

/**
 *
 * Response to a KI (Derive Card Unique Keys) command.  For successfuly operations, data returned by {@link #getResponse}
 * is in one of two formats:
 *
 * Case 1:  One or more wrapped keys for EMV keys
 * Case 2:  A single Derivation Key for dCVV keys.
 *
 */
public class Hsm9000DeriveCardUniqueKeysRspMsg extends HsmResponseMessage {

    private static final Logger log = Logger.getLogger(Hsm9000DeriveCardUniqueKeysRspMsg.class);

    /**
     * Filled by setData inside super(msg) and read right after it. It has no initializer, because
     * a field initializer would run after super and erase the value.
     */
    private byte[] data;

    /**
     * All key fields are final, so each branch below must assign every one of them, using null for
     * the fields its case does not return.
     */
    private final byte[] dkUnderKek;
    private final byte[] dkKCV;

    private final byte[] ckEncUnderKek;
    private final byte[] ckEncKCV;
    private final byte[] ckMacUnderKek;
    private final byte[] ckMacKCV;
    private final byte[] ckDecUnderKek;
    private final byte[] ckDecKCV;

    public Hsm9000DeriveCardUniqueKeysRspMsg(final byte[] msg)
            throws HsmException {
        super(msg);

        if (getErrorCodeValue() == 0) {
            if (data.length >= 60) {
                // EMV Case

                int kcvLen = (data.length - 51) / 3;
                if (kcvLen != 3 && kcvLen != 6) {
                    throw new HsmException("Invalid data length received. data.length=" + data.length);
                }

                int pos = 0;

                // Each block is read as a prefix byte, then 16 key bytes, then the check value, in
                // the order enc, MAC, dec.
                checkPrefix('X', pos++);
                ckEncUnderKek = dataFragment(pos, 16);
                pos += 16;
                ckEncKCV = dataFragment(pos, kcvLen);
                pos += kcvLen;

                checkPrefix('X', pos++);
                ckMacUnderKek = dataFragment(pos, 16);
                pos += 16;
                ckMacKCV = dataFragment(pos, kcvLen);
                pos += kcvLen;

                checkPrefix('X', pos++);
                ckDecUnderKek = dataFragment(pos, 16);
                pos += 16;
                ckDecKCV = dataFragment(pos, kcvLen);
                pos += kcvLen;

                dkUnderKek = null;
                dkKCV = null;
            }
            else {
                // dCVV Case
                // Could be a 16-byte or 24-byte Derivation Key Encrpted under KEK with or without the key KCVs

                char expectedPrefix;
                int dkLen;

                // Bodies of 20 and 23 bytes carry an 'X' plus a 16-byte key; 28 and 31 carry a 'Y'
                // plus a 24-byte key. Example: 23 minus 17 leaves a 6-byte check value, and 20
                // minus 17 leaves 3.
                switch (data.length) {
                    case 20:
                        expectedPrefix = 'X';
                        dkLen = 17;
                        break;
                    case 23:
                        expectedPrefix = 'X';
                        dkLen = 17;
                        break;
                    case 28:
                        expectedPrefix = 'Y';
                        dkLen = 25;
                        break;
                    case 31:
                        expectedPrefix = 'Y';
                        dkLen = 25;
                        break;
                    default:
                        throw new HsmException("Invalid data length received. data.length=" + data.length);
                }

                int kcvLen = data.length - dkLen;
                int pos = 0;
                checkPrefix(expectedPrefix, pos++);
                // dkLen counts the prefix byte, which checkPrefix has already consumed.
                int dkLenWithoutPrefix = dkLen - 1;
                dkUnderKek = dataFragment(pos, dkLenWithoutPrefix);
                pos += dkLenWithoutPrefix;
                dkKCV = dataFragment(pos, kcvLen);
                pos += kcvLen;

                // Now set all unused data to null
                ckEncUnderKek = null;
                ckEncKCV = null;
                ckMacUnderKek = null;
                ckMacKCV = null;
                ckDecUnderKek = null;
                ckDecKCV = null;
            }
        }
        else {
            dkUnderKek = null;
            dkKCV = null;
            ckEncUnderKek = null;
            ckEncKCV = null;
            ckMacUnderKek = null;
            ckMacKCV = null;
            ckDecUnderKek = null;
            ckDecKCV = null;
        }
    }

    @Override
    public byte[] getResponse()
            throws HsmException {
        return data;
    }

    @Override
    protected void setData(final byte[] data)
            throws HsmException {
        this.data = data;
    }

    public byte[] getDkUnderKek() {
        return dkUnderKek;
    }

    public byte[] getDkKCV() {
        return dkKCV;
    }

    public byte[] getCkEncUnderKek() {
        return ckEncUnderKek;
    }

    public byte[] getCkEncKCV() {
        return ckEncKCV;
    }

    public byte[] getCkMacUnderKek() {
        return ckMacUnderKek;
    }

    public byte[] getCkMacKCV() {
        return ckMacKCV;
    }

    public byte[] getCkDecUnderKek() {
        return ckDecUnderKek;
    }

    public byte[] getCkDecKCV() {
        return ckDecKCV;
    }

    private byte[] dataFragment(final int startPos,
                                final int length) {
        // Returns a new array separate from data; the length checks above keep every copy within
        // bounds.
        byte[] fragment = new byte[length];
        System.arraycopy(data, startPos, fragment, 0, length);
        return fragment;
    }

    private void checkPrefix(final char expectedPrefix,
                             final int pos)
            throws HsmException {
        // The byte is compared with the char's code, so only an ASCII prefix can match.
        if (data[pos] != expectedPrefix) {
            throw new HsmException("Invalid response from HSM: Wrapped keys should be prefixed with a character " + expectedPrefix);
        }
    }
}
