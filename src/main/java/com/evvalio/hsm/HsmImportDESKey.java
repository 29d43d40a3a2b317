package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Command message for Command Code "GI" Import DES Key.
 *
 */
public class HsmImportDESKey extends HsmCommandMessage{
    
    /**
     * These are the widths of the fields written by getData. USER_SUPPLIED_SECRET_KEY is the
     * secret-key flag value that adds a secret length and the secret to the command.
     */
    private static final int ENCRYPTION_ID_SIZE = 2;
    private static final int PAD_MODE_ID_SIZE = 2;
    private static final int DES_KEY_TYPE_SIZE = 4;
    private static final int ENCRYPTED_KEY_LEN_SIZE = 4;
    private static final int DELIMITER_SIZE = 1;
    private static final int SECRET_KEY_FLAG_SIZE = 2;
    private static final int SECRET_KEY_LEN_SIZE = 4;
    private static final int ZMK_SCHEME_SIZE = 1;
    private static final int LMK_SCHEME_SIZE = 1;
    private static final int KEY_CV_TYPE_SIZE = 1;
    private static final int USER_SUPPLIED_SECRET_KEY = 99;

    private byte[] encryptionID;
    private int padModeID;
    private int desKeyType;
    private byte[] encryptedDESKey;
    private int secretKeyFlag;
    private byte[] secretKey;
    /**
     * 0x30 is the unset value for these three optional bytes. While all three keep it, none of
     * them is sent.
     */
    private byte keySchemeZMK = 0x30;
    private byte keySchemeLMK = 0x30;
    private byte keyCVType = 0x30;
    
    /**
     * Constructor
     * 
     * @param msgHdr The 4 byte message header in the HSM message.
     * @param encryptionID The 2-byte ASCII hex Encryption ID that represents the algorithm used to encrypt the DES Key.
     * @param padModeID The 2-digit Padding Mode Identifier that identifies the padding method for the encryptedDESKey field.
     * @param desKeyType The 4-digit value that specifies the size and type of the DES Key to be imported.
     * @param encryptedDESKey The encrypted DES key.
     * @param secretKeyFlag The 2-digit flag that specifies how the DES key is generated; 99 means a user supplied secret.
     */
    public HsmImportDESKey(String msgHdr, byte[] encryptionID, int padModeID, int desKeyType, byte[] encryptedDESKey, int secretKeyFlag) throws HsmException {
        // The four sized fields are stored as given and only checked when getData runs.
        super(msgHdr, HsmMessageTypes.IMPORT_DES_KEY_COMMAND_VALUE);

        this.encryptionID  = encryptionID;
        this.padModeID = padModeID;
        this.desKeyType = desKeyType;
        this.encryptedDESKey = encryptedDESKey; 
        this.secretKeyFlag = secretKeyFlag;
    }

    /**
     * Constructor from a raw message.
     * 
     * @param msg The raw message bytes.
     * 
     * @throws HsmException
     */
    public HsmImportDESKey(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * @param secretKey The user supplied secret information for generation of DES key.
     */
    public void setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
        // Supplying a secret also forces the flag, so getData includes the secret length and the
        // secret.
        this.secretKeyFlag = USER_SUPPLIED_SECRET_KEY;
    }

    /**
     * @param newScheme The optional ZMK key scheme.
     */
    public void setZMKKeyScheme(byte newScheme) {
        this.keySchemeZMK = newScheme;
    }

    /**
     * @param newScheme The optional LMK key scheme.
     */
    public void setLMKKeyScheme(byte newScheme) {
        this.keySchemeLMK = newScheme;
    }
    
    /**
     * @param newKeyCVType The optional Key Check Value Type.
     */
    public void setKeyCheckValueType(byte newKeyCVType) {
        this.keyCVType = newKeyCVType;
    }
    
    /**
     * Generate the command data block.
     */
    @Override
    protected byte[] getData() throws HsmException {
        // If any one of the three is changed, all three are written, the unchanged ones keeping
        // 0x30.
        boolean addOptionalParams = (keySchemeZMK != 0x30 || keySchemeLMK != 0x30 || keyCVType != 0x30);  
        // The optional parameters are preceded by a ';' delimiter.
        byte[] data = new byte[ENCRYPTION_ID_SIZE + PAD_MODE_ID_SIZE + DES_KEY_TYPE_SIZE + 
                          ENCRYPTED_KEY_LEN_SIZE + encryptedDESKey.length +
                          DELIMITER_SIZE + SECRET_KEY_FLAG_SIZE + 
                          ((secretKeyFlag == USER_SUPPLIED_SECRET_KEY) ? SECRET_KEY_LEN_SIZE + (secretKey == null ? 0 : secretKey.length) : 0) +
                          ((addOptionalParams) ? ZMK_SCHEME_SIZE + LMK_SCHEME_SIZE + KEY_CV_TYPE_SIZE + DELIMITER_SIZE : 0)];
        // Worked size for a 16-byte encrypted key with no secret and no optional bytes: 2 + 2 + 4
        // + 4 + 16 + 1 + 2 = 31. Setting any optional byte adds 4, making 35.
        int pos = 0;
        
        // The encryption ID must be exactly two bytes. Anything else stops the command from being
        // built.
        if((encryptionID == null) || (encryptionID.length != ENCRYPTION_ID_SIZE)) {
            throw new HsmException("Invalid encryption ID");
        }
        // add encryption ID
        System.arraycopy(encryptionID, 0, data, pos, ENCRYPTION_ID_SIZE);
        pos += ENCRYPTION_ID_SIZE;
        // add pad mode ID 
        pos = writeIntegerToByteArray(this.padModeID, PAD_MODE_ID_SIZE, pos, data);
        // add DES key type
        pos = writeIntegerToByteArray(this.desKeyType, DES_KEY_TYPE_SIZE, pos, data);
        // add encrypted DES key length
        int desKeyLen = encryptedDESKey.length;
        pos = writeIntegerToByteArray(desKeyLen, ENCRYPTED_KEY_LEN_SIZE, pos, data);
        // add encrypted DES key
        System.arraycopy(encryptedDESKey, 0, data, pos, desKeyLen);
        pos += desKeyLen;
        // add delimiter
        data[pos++] = ';';
        // add secret key flag
        pos = writeIntegerToByteArray(this.secretKeyFlag, SECRET_KEY_FLAG_SIZE, pos, data);
        if(secretKeyFlag == USER_SUPPLIED_SECRET_KEY) {
            if(secretKey == null) {
                throw new HsmException("Invalid secret key");
            }
            // add secret key length
            int secretKeyLen = secretKey.length;
            pos = writeIntegerToByteArray(secretKeyLen, SECRET_KEY_LEN_SIZE, pos, data);
            // add User supplied secret
            System.arraycopy(secretKey, 0, data, pos, secretKeyLen);
            pos += secretKeyLen;
        }
        if(addOptionalParams) {
            data[pos++] = ';';
            data[pos++] = keySchemeZMK;
            data[pos++] = keySchemeLMK;
            data[pos] = keyCVType;
        }
        return data;
    }
    
    /**
     * Not used for command messages.
     */
    @Override
    protected void setData(byte[] data) throws HsmException {
    }

    /**
     * Return a meaningful description about an error for this type of command message.
     */
    @Override
    public String getStatusCodeDescription(int statusCode) {
        String desc;

        switch (statusCode) {
            default:
                desc = RG7000StandardErrorMessages.getDescription(statusCode);
                break;
        }

        return desc;
    }
}
