/*
 * Parses the reply to the card-unique-key derivation command into wrapped keys and their check
 * values. The constructor reads the body stored in data and tells two layouts apart by their
 * length: three 'X'-prefixed keys (encryption, authentication and decryption) or one 'X' or 'Y'
 * prefixed key. The fields of the layout that was not received stay null, and all of them stay
 * null when the error code is non-zero. The getters return the parsed arrays as they are.
 */
package com.evvalio.hsm;

import org.apache.log4j.Logger;

public class Hsm9000DeriveCardUniqueKeysRspMsg extends HsmResponseMessage {

    private static final Logger log = Logger.getLogger(Hsm9000DeriveCardUniqueKeysRspMsg.class);
    /**
     * Raw response body; setData is the only assignment, and the constructor reads it after
     * super(msg), so it must be non-null by then.
     */
    private byte[] data;

    private final byte[] dkUnderKek;
    private final byte[] dkKCV;

    private final byte[] ckEncUnderKek;
    private final byte[] ckEncKCV;

    private final byte[] ckMacUnderKek;
    private final byte[] ckMacKCV;

    private final byte[] ckDecUnderKek;
    private final byte[] ckDecKCV;

    /**
     * Construct an instance.
     * 
     * @param msg : Raw data from HSM.
     * @throws HsmException
     */
    public Hsm9000DeriveCardUniqueKeysRspMsg(byte[] msg) throws HsmException {
        super(msg);
        // Only a zero error code is parsed; any other code leaves every key and KCV field null.
        if (getErrorCodeValue() == 0) {
            // Success response
			/*
             * Response layout if there is no error, either three keys:
			 * X<16 char key><3 or 6 char KCV>X<16 char key><3 or 6 char KCV>X<16 char key><3 or 6 char KCV>
			 * or a single key:
			 * X<16 char key><3 or 6 char KCV>  or  Y<24 char key><3 or 6 char KCV>
			 */
            if (data.length >= 60) {
                // Three keys take 3 * (1 prefix + 16 key + kcvLen) = 51 + 3 * kcvLen bytes, so a
                // 69-byte body gives (69 - 51) / 3 = 6 and a 60-byte body gives 3.
                int kcvLen = (data.length - 51) / 3;
                if (kcvLen != 3 && kcvLen != 6) {
                    // Integer division also accepts some other lengths (for example 62 gives 3),
                    // so only the resulting KCV size is checked here.
                    throw new HsmException("Invalid data length received. data.length=" + data.length);
                }
                // pos steps past each one-byte prefix, 16-character key and KCV in order, so the
                // three blocks must be read in this sequence.
                int pos = 0;
                // Encryption
                checkPrefix('X', pos++);
                ckEncUnderKek = dataFragment(pos, 16);
                pos += 16;
                ckEncKCV = dataFragment(pos, kcvLen);
                pos += kcvLen;
                // Authentication
                checkPrefix('X', pos++);
                ckMacUnderKek = dataFragment(pos, 16);
                pos += 16;
                ckMacKCV = dataFragment(pos, kcvLen);
                pos += kcvLen;
                // Decryption
                checkPrefix('X', pos++);
                ckDecUnderKek = dataFragment(pos, 16);
                pos += 16;
                ckDecKCV = dataFragment(pos, kcvLen);
                pos += kcvLen;

                // The single derived key is not part of the three-key layout.
                dkUnderKek = null;
                dkKCV = null;
            } else {
                char expectedPrefix;
                int dkLen;
                // A single key is 1 prefix plus 16 ('X') or 24 ('Y') characters, followed by a 3
                // or 6 character KCV: 17 + 3 = 20, 17 + 6 = 23, 25 + 3 = 28, 25 + 6 = 31.
                switch (data.length) {
                    case 20:
                    case 23: {
                        expectedPrefix = 'X';
                        dkLen = 17;
                    }
                    break;
                    case 28:
                    case 31: {
                        expectedPrefix = 'Y';
                        dkLen = 25;
                    }
                    break;
                    default:
                        throw new HsmException("Invalid data length received. data.length=" + data.length);
                }
                // For example, a 31-byte body gives dkLen 25 and kcvLen 31 - 25 = 6.
                int kcvLen = data.length - dkLen;
                int pos = 0;
                checkPrefix(expectedPrefix, pos++);
                // dkLen includes the prefix byte, so one is taken off for the key itself, which is
                // 16 or 24 characters.
                int dkLenWithoutPrefix = dkLen - 1;
                dkUnderKek = dataFragment(pos, dkLenWithoutPrefix);
                pos += dkLenWithoutPrefix;
                dkKCV = dataFragment(pos, kcvLen);
                pos += kcvLen;

                // None of the three card keys appear in the single-key layout.
                ckEncUnderKek = null;
                ckEncKCV = null;

                ckMacUnderKek = null;
                ckMacKCV = null;

                ckDecUnderKek = null;
                ckDecKCV = null;
            }

        } else {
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
    public byte[] getResponse() throws HsmException {
        return data;
    }

    @Override
    void setData(byte[] data) throws HsmException {
        this.data = data;
    }

    /**
     * Null unless the single-key layout was received.
     */
    public byte[] getDkUnderKek() {
        return dkUnderKek;
    }


    public byte[] getDkKCV() {
        return dkKCV;
    }


    /**
     * Null unless the three-key layout was received; the same holds for the other ck getters.
     */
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

    /**
     * Returns a new array copied from data; the length checks above keep startPos + length within
     * data.
     */
    private byte[] dataFragment(int startPos, int length) {
        byte[] fragment = new byte[length];
        System.arraycopy(data, startPos, fragment, 0, length);
        return fragment;
    }

    private void checkPrefix(char expectedPrefix, int pos) throws HsmException {
        // Compares the raw byte with the ASCII value of the prefix character.
        if (data[pos] != expectedPrefix) {
            throw new HsmException("Invalid response from HSM: Wrapped keys should be prefixed with a character " + expectedPrefix);
        }
    }

}
