/*
 * Builds the request payload for translating a PIN to a ZPK. The constructor validates and stores
 * the inputs, and getData later joins them into one byte array for the inherited message framing.
 * setData ignores the response, and every status code is described from the standard error table.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmTranslatePinLMK_ZPKCommand extends HsmCommandMessage {

    private byte[]                 zpk;
    private HsmPinFormat           pinBlockFormat;
    private String                 accountNumber;
    private byte[]                 pin;

    private static final int       PIN_BLOCK_FORMAT_LENGTH = 2;
    private static final int       ACCOUNT_NUMBER_LENGTH   = 12;


    /**
     * Accepts a ZPK of exactly 16, 33 or 49 bytes and an account number of exactly 12 characters.
     * The format and PIN are stored without checks.
     */
    public HsmTranslatePinLMK_ZPKCommand(String msgHdr, byte[] zpk, HsmPinFormat pinBlockFormat, String accountNumber, byte[] pin) throws HsmException {
        super(msgHdr, HsmMessageTypes.TRANSLATE_PIN_LMK_ZPK_COMMAND_VALUE);

        if ( zpk == null || (zpk.length != 16 && zpk.length != 33 && zpk.length != 49) ) {
            throw new HsmException("Invalid ZPK");
        }

        if ( accountNumber == null || accountNumber.length() != ACCOUNT_NUMBER_LENGTH ) {
            throw new HsmException("Invalid account number: " + accountNumber);
        }

        this.zpk           = zpk;
        this.pinBlockFormat = pinBlockFormat;
        this.accountNumber = accountNumber;
        this.pin           = pin;
    }


    protected byte[] getData() {

        // Fields are packed with no separators. For example, a 16-byte ZPK and a 5-byte PIN give
        // 16 + 2 + 12 + 5 = 35 bytes.
        byte[] data = new byte[zpk.length + PIN_BLOCK_FORMAT_LENGTH + ACCOUNT_NUMBER_LENGTH + pin.length];

        int pos = 0;

        System.arraycopy(zpk, 0, data, pos, zpk.length);
        pos += zpk.length;

        // Only the first two bytes of the format's byte form are copied, so getBytes must return
        // at least two.
        System.arraycopy(pinBlockFormat.getBytes(), 0, data, pos, PIN_BLOCK_FORMAT_LENGTH);
        pos += PIN_BLOCK_FORMAT_LENGTH;

        System.arraycopy(accountNumber.getBytes(), 0, data, pos, ACCOUNT_NUMBER_LENGTH);
        pos += ACCOUNT_NUMBER_LENGTH;

        System.arraycopy(pin, 0, data, pos, pin.length);

        return data;
    }


    protected void setData(byte[] data) {
    }


    public String getStatusCodeDescription(int statusCode) {
        
        switch (statusCode) {
            default:
                return RG7000StandardErrorMessages.getDescription(statusCode);
        }
    }
}
