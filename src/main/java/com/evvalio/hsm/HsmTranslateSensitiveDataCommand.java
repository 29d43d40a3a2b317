/*
 * Builds the request for re-encrypting sensitive data under another key. The constructor validates
 * the mode, the key types and variants, the key lengths, the IVs the mode needs, and the data
 * size. getData then lays these out in a fixed order for the inherited message framing. The static
 * canExecuteOn lets callers check one limitation before sending, and setData ignores the reply.
 */
package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmTranslateSensitiveDataCommand extends HsmCommandMessage {
    
    /**
     * Mode codes are given as decrypt side then encrypt side: 0 is ECB/ECB, 1 is ECB/CBC, 2 is
     * CBC/ECB and 3 is CBC/CBC. The constructor accepts only 0 to 3.
     */
    public static final int ECB_ECB              = 0;
    public static final int ECB_CBC              = 1;
    public static final int CBC_ECB              = 2;
    public static final int CBC_CBC              = 3;
    
    /**
     * These are widths, in bytes, of the serialised fields. The key length field appears twice,
     * once for the decryption key and once for the encryption key.
     */
    private static final int DEC_ENC_MODE_LENGTH           = 2;
    private static final int KEY_LENGTH_FIELD_LENGTH       = 1;
    private static final int KEY_TYPE_LENGTH               = 1;
    private static final int VARIENT_LENGTH                = 1;
    private static final int IV_LENGTH                     = 8;
    private static final int SENSITIVE_DATA_LENGTH_FIELD_LENGTH = 3;
    /**
     * Used only by canExecuteOn, to spot the decryption key type it cannot run on a 7000 HSM.
     */
    private static final int NO_KEY_SUPPLIED               = 2;
    /**
     * These codes are written into the key length fields: 0 for a 16-byte key and 1 for a 32-byte
     * key.
     */
    private static final int SINGLE_LENGTH_KEY             = 0;
    private static final int DOUBLE_LENGTH_KEY             = 1;


    private final int       decEncMode;
    private final int       decKeyType;
    private final int       decVarient;
    private final byte[]    decKey;
    /**
     * Non-null only when the decryption side uses CBC.
     */
    private final byte[]    decryptionIV;

    private final int       encKeyType;
    private final int       encVarient;
    private final byte[]    encKey;
    /**
     * Non-null only when the encryption side uses CBC.
     */
    private final byte[]    encryptionIV;

    private final byte[]    sensitiveData;

    /**
     * These key type values run from 0 to 8. LMK_28_29 is the upper bound for both key types and
     * variants.
     */
    public static final int LMK_4_5             = 0;
    public static final int LMK_6_7             = 1;
    public static final int LMK_38_39           = 2;
    public static final int LMK_14_15           = 3;
    public static final int LMK_16_17           = 4;
    public static final int LMK_18_19           = 5;
    public static final int LMK_20_21           = 6;
    public static final int LMK_22_23           = 7;
    public static final int LMK_28_29           = 8;
    

    public HsmTranslateSensitiveDataCommand(String msgHdr, int decEncMode, int decKeyType, int decVarient, byte[] decKey, byte[] decryptionIV,
                                            int encKeyType, int encVarient, byte[] encKey, byte[] encryptionIV, byte[] sensitiveData) throws HsmException {
        super(msgHdr, HsmMessageTypes.VOP_TRANSLATE_SENSITIVE_DATA_COMMAND_VALUE);

        // Modes outside 0 to 3 are rejected, so the switch in getData always matches a case.
        if ( decEncMode < ECB_ECB || decEncMode > CBC_CBC ) {
            throw new HsmException("Invalid decrypt/encrpt mode: " + decEncMode);
        }
        this.decEncMode = decEncMode;

        // Key types and variants are each checked against the range 0 to LMK_28_29, which is 8.
        if ( decKeyType < 0 || decKeyType > LMK_28_29 ) {
            throw new HsmException("Invalid decryption key type: " + decKeyType);
        }
        this.decKeyType = decKeyType;

        if ( decVarient < 0 || decVarient > LMK_28_29 ) {
            throw new HsmException("Invalid decryption variant: " + decVarient);
        }
        this.decVarient = decVarient;

        // Only 16-byte or 32-byte keys are accepted, matching the two key length codes.
        if ( decKey == null || (decKey.length != 16 && decKey.length != 32) ) {
            throw new HsmException("Invalid decryption key", "Decryption Key: " + ByteArrayUtilities.stringify_nospaces(decKey));
        }
        this.decKey = decKey;
        
        // A decryption IV is required only for modes 2 and 3. In the ECB modes it is set to null
        // even if one was passed, which leaves it out of getData.
        if ( decEncMode == CBC_ECB || decEncMode == CBC_CBC ) {
            if ( decryptionIV == null || decryptionIV.length != IV_LENGTH ) {
                throw new HsmException("Invalid decryption IV");
            }
            this.decryptionIV = decryptionIV;
        } else {
            this.decryptionIV = null;
        }
        
        
        if ( encKeyType < 0 || encKeyType > LMK_28_29 ) {
            throw new HsmException("Invalid encryption key type: " + encKeyType);
        }
        this.encKeyType = encKeyType;

        if ( encVarient < 0 || encVarient > LMK_28_29 ) {
            throw new HsmException("Invalid encryption variant: " + encVarient);
        }
        this.encVarient = encVarient;

        if ( encKey == null || (encKey.length != 16 && encKey.length != 32) ) {
            throw new HsmException("Invalid encryption key", "Encryption Key: " + ByteArrayUtilities.stringify_nospaces(encKey));
        }
        this.encKey = encKey;

        // An encryption IV is required only for modes 1 and 3.
        if ( decEncMode == ECB_CBC || decEncMode == CBC_CBC ) {
            if ( encryptionIV == null || encryptionIV.length != IV_LENGTH ) {
                throw new HsmException("Invalid encryption IV");
            }
            this.encryptionIV = encryptionIV;
        } else {
            this.encryptionIV = null;
        }

        // Sensitive data may be empty but no longer than 992 bytes.
        if ( sensitiveData == null || sensitiveData.length > 992 ) {
            throw new HsmException("Invalid sensitive data", "Sensitive data: " + ByteArrayUtilities.stringify_nospaces(sensitiveData));
        }
        this.sensitiveData = sensitiveData;
    }


    protected byte[] getData() {

        // The size depends on the keys, the IVs and the data. For example, mode 2 with a 16-byte
        // decryption key, a 32-byte encryption key and 24 data bytes gives
        // 2+1+1+1+1+16+8+1+1+32+0+3+24 = 91 bytes.
        byte[] data = new byte[  DEC_ENC_MODE_LENGTH +
                                        KEY_LENGTH_FIELD_LENGTH +
                                        KEY_LENGTH_FIELD_LENGTH +
                                        KEY_TYPE_LENGTH +
                                        VARIENT_LENGTH +
                                        decKey.length +
                                        (decryptionIV != null ? decryptionIV.length : 0) +
                                        KEY_TYPE_LENGTH +
                                        VARIENT_LENGTH +
                                        encKey.length +
                                        (encryptionIV != null ? encryptionIV.length : 0) +
                                        SENSITIVE_DATA_LENGTH_FIELD_LENGTH +
                                        sensitiveData.length
                                      ];

        int pos = 0;
        
        // The mode becomes two ASCII digits, '1' meaning CBC, first for decryption and then for
        // encryption. For example, CBC_ECB writes "10". The default case cannot be reached after
        // the constructor's check.
        switch ( decEncMode ) {
            case ECB_ECB:
                data[pos++] = '0';
                data[pos++] = '0';
                break;
            case ECB_CBC:
                data[pos++] = '0';
                data[pos++] = '1';
                break;
            case CBC_ECB:
                data[pos++] = '1';
                data[pos++] = '0';
                break;
            case CBC_CBC:
                data[pos++] = '1';
                data[pos++] = '1';
                break;
            default:
                break;
        }

        // Both key length flags come before either key block.
        int keyLength = (decKey.length == 16) ? SINGLE_LENGTH_KEY : DOUBLE_LENGTH_KEY;
        writeIntegerToByteArray(keyLength, KEY_LENGTH_FIELD_LENGTH, pos, data);
        pos += KEY_LENGTH_FIELD_LENGTH;

        keyLength = (encKey.length == 16) ? SINGLE_LENGTH_KEY : DOUBLE_LENGTH_KEY;
        writeIntegerToByteArray(keyLength, KEY_LENGTH_FIELD_LENGTH, pos, data);
        pos += KEY_LENGTH_FIELD_LENGTH;

        // The decryption key's type and variant come before its key bytes.
        writeIntegerToByteArray(decKeyType, KEY_TYPE_LENGTH, pos, data);
        pos += KEY_TYPE_LENGTH;

        writeIntegerToByteArray(decVarient, VARIENT_LENGTH, pos, data);
        pos += VARIENT_LENGTH;

        System.arraycopy(decKey, 0, data, pos, decKey.length);
        pos += decKey.length;

        // The IV is written only when the mode kept it, so the buffer size and the write position
        // stay in step.
        if ( decryptionIV != null ) {
            System.arraycopy(decryptionIV, 0, data, pos, decryptionIV.length);
            pos += decryptionIV.length;
        }

        writeIntegerToByteArray(encKeyType, KEY_TYPE_LENGTH, pos, data);
        pos += KEY_TYPE_LENGTH;

        writeIntegerToByteArray(encVarient, VARIENT_LENGTH, pos, data);
        pos += VARIENT_LENGTH;

        System.arraycopy(encKey, 0, data, pos, encKey.length);
        pos += encKey.length;

        if ( encryptionIV != null ) {
            System.arraycopy(encryptionIV, 0, data, pos, encryptionIV.length);
            pos += encryptionIV.length;
        }

        // The data length in its 3-position field comes just before the data itself.
        writeIntegerToByteArray(sensitiveData.length, SENSITIVE_DATA_LENGTH_FIELD_LENGTH, pos, data);
        pos += SENSITIVE_DATA_LENGTH_FIELD_LENGTH;

        System.arraycopy(sensitiveData, 0, data, pos, sensitiveData.length);
        pos += sensitiveData.length;

        return data;
    }


    protected void setData(byte[] data) {
    }


    /**
     * Returns false only when the HSM type is 7000, software fallback is not allowed, and the
     * decryption key type is 2. For example, (7000, 2, false) gives false, while (7000, 2, true)
     * or any other HSM type gives true.
     */
    public static boolean canExecuteOn(int hsmType, int decKeyType, boolean implementInSoftwareIfRG7000) {
        boolean canExecute = true;

        if ( hsmType == 7000 && !implementInSoftwareIfRG7000 ) {
            canExecute = (decKeyType == NO_KEY_SUPPLIED ? false : true);
        }

        return canExecute;
    }


    /**
     * Every status code is described from the standard error table.
     */
    public String getStatusCodeDescription(int statusCode) {
        
        switch (statusCode) {
            default:
                return RG7000StandardErrorMessages.getDescription(statusCode);
        }
    }
}
