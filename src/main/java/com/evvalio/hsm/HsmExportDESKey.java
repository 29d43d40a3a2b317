package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * The Export DES Key command causes the HSM to export a message integrity protected version of a
 * variant or key scheme encrypted DES Key.
 * 
 */
public class HsmExportDESKey extends HsmCommandMessage {

    // DES key type definitions
    public static final byte SINGLE_LENGTH_KEY = 0;
    /**
     * Values for desKeyFlag: 0 is single, 1 double and 2 triple length.
     */
    public static final byte DOUBLE_LENGTH_KEY = 1;
    public static final byte TRIPLE_LENGTH_KEY = 2;

    // User data invariant field sizes
    private static final int ENCRYPTION_ID_SIZE = 2;
    /**
     * Field widths in bytes; together with the key length and optional authData they size the data
     * buffer.
     */
    private static final int PAD_MODE_ID_SIZE = 2;
    private static final int DES_KEY_TYPE_SIZE = 4;
    private static final int DES_KEY_FLAG_SIZE = 1;
    private static final int CHECK_VALUE_SIZE = 16;
    private static final int MAC_SIZE = 4;

    // Accepted DES key sizes
    private static final int DES_KEY_SIZE_1 = 16;
    private static final int DES_KEY_SIZE_2 = 32;
    private static final int DES_KEY_SIZE_3 = 33;
    private static final int DES_KEY_SIZE_4 = 49;

    // User data fields
    // Encryption Identifier
    private byte[] encryptionID;
    // Pad mode identifier
    private int padModeID;
    // DES key type
    private int desKeyType;
    // DES key flag
    private byte desKeyFlag;
    // DES key
    private byte[] desKey;
    // Key check value
    private byte[] checkValue;
    // Message Authentication Code
    private byte[] mac;
    // Optional authentication data
    private byte[] authData;

    /**
     * Class constructor
     * 
     * @param msg
     *            Command message
     * @throws HsmException
     *             Thrown when error state is encountered
     */
    public HsmExportDESKey(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Method sets the optional authentication data
     * 
     * @param authData
     *            the authentication data that was set
     */
    public void setAuthData(byte[] authData) {
        // Optional; when null the authentication data is left out of the buffer entirely.
        this.authData = authData;
    }

    /**
     * Validates the fields and encodes them into the raw command data.
     */
    protected byte[] getData() throws HsmException {

        // Test that the data we were generated is valid
        if (ENCRYPTION_ID_SIZE != encryptionID.length) throw new HsmException(
                "Invalid encryption identifier size");

        // Test the DES key size
        if (!((DES_KEY_SIZE_1 == desKey.length) || (DES_KEY_SIZE_2 == desKey.length)
                || (DES_KEY_SIZE_3 == desKey.length) || (DES_KEY_SIZE_4 == desKey.length)))
            throw new HsmException("Invalid DES key size");

        // Test the check value
        if (CHECK_VALUE_SIZE != checkValue.length) throw new HsmException("Invalid check value");

        // Test the MAC value
        if (MAC_SIZE != mac.length) throw new HsmException("Invalid MAC value");

        // Create the data buffer
        byte[] data = new byte[ENCRYPTION_ID_SIZE + PAD_MODE_ID_SIZE + DES_KEY_TYPE_SIZE
                + DES_KEY_FLAG_SIZE + desKey.length + CHECK_VALUE_SIZE + MAC_SIZE
                + ((authData != null) ? authData.length : 0)];
        // The buffer is 29 fixed bytes plus the key length plus any authData; a 16-byte key with
        // no authData gives 45 bytes.
        int pos = 0;

        // Copy in the encryptionID (fixed 2 byte field)
        System.arraycopy(encryptionID, 0, data, pos, ENCRYPTION_ID_SIZE);
        // The encryption identifier was checked to be exactly 2 bytes, so this copy fills the
        // field completely.
        pos += ENCRYPTION_ID_SIZE;

        // Copy in the pad mode ID value
        pos = writeIntegerToByteArray(padModeID, PAD_MODE_ID_SIZE, pos, data);

        // Copy in the DES key type
        pos = writeIntegerToByteArray(desKeyType, DES_KEY_TYPE_SIZE, pos, data);

        // Copy in the DES key flag
        data[pos++] = desKeyFlag;

        // Copy in the DES key
        System.arraycopy(desKey, 0, data, pos, desKey.length);
        pos += desKey.length;

        // Copy in the check value
        System.arraycopy(checkValue, 0, data, pos, CHECK_VALUE_SIZE);
        // The check value is fixed at 16 bytes and the MAC at 4, both checked above.
        pos += CHECK_VALUE_SIZE;

        // Copy in the MAC value
        System.arraycopy(mac, 0, data, pos, MAC_SIZE);
        pos += MAC_SIZE;

        // Write in any optional data
        if (authData != null) {
            System.arraycopy(authData, 0, data, pos, authData.length);
            pos += authData.length;
        }

        // Return the prepared data block
        return data;
    }

    protected void setData(byte[] data) throws HsmException {
    }

    public String getStatusCodeDescription(int code) {
        String desc;

        // Only the default branch exists, so every code is looked up in the standard error table.
        switch (code) {
        default:
            desc = RG7000StandardErrorMessages.getDescription(code);
            break;
        }

        return desc;
    }
}
