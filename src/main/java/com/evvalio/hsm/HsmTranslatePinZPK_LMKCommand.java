/*
 * Builds the request payload for translating a PIN block from a ZPK into LMK form. The constructor
 * checks sizes and defaults a missing account number, and getData serialises the fields in a fixed
 * order for the inherited message framing. setData is empty, so nothing from the reply is kept
 * here, and status codes fall through to the standard error table.
 */
package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.PINBlockFormat;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmTranslatePinZPK_LMKCommand extends HsmCommandMessage {

    private static final int   PIN_BLOCK_SIZE           = 8;
    private static final int   PIN_BLOCK_FORMAT_LENGTH  = 2;
    private static final int   ACCOUNT_NUMBER_LENGTH    = 12;

    private byte[]             zpk;
    private byte[]             pinBlock;
    private PINBlockFormat     pinBlockFormat;
    private String             accountNumber;


    public HsmTranslatePinZPK_LMKCommand(String msgHdr, byte[] zpk, byte[] pinBlock, PINBlockFormat pinBlockFormat, String accountNumber) throws HsmException {
        super(msgHdr, HsmMessageTypes.TRANSLATE_PIN_ZPK_LMK_COMMAND_VALUE);

        // The ZPK must be exactly 32 bytes and the pin block exactly 8. Their bytes are placed in
        // the exception detail.
        if ( zpk == null || zpk.length != 32 ) {
            String zpkStr = (zpk == null ? "" : ByteArrayUtilities.stringify_nospaces(zpk));
            throw new HsmException("Invalid ZPK", "ZPK=" + zpkStr);
        }

        if ( pinBlock == null || pinBlock.length != PIN_BLOCK_SIZE ) {
            String pinBlockStr = (pinBlock == null ? "" : ByteArrayUtilities.stringify_nospaces(pinBlock));
            throw new HsmException("Invalid pin block", "PIN Block: " + pinBlockStr);
        }

        if ( accountNumber == null ) {
            // if the account number is null then just use an account number of 12 zeros
            accountNumber = "000000000000";
        }
        // The 12-zero default always passes this check. Any supplied value must be exactly 12
        // characters.
        if ( accountNumber.length() != ACCOUNT_NUMBER_LENGTH ) {
            throw new HsmException("Invalid account number", "Account Number: " + accountNumber);
        }

        this.zpk            = zpk;
        this.pinBlock       = pinBlock;
        this.pinBlockFormat = pinBlockFormat;
        this.accountNumber  = accountNumber;
    }


    protected byte[] getData() {

        // The size is always 32 + 16 + 2 + 12 = 62 bytes, because the 8-byte pin block is sent as
        // 16 hex characters.
        byte[] data = new byte[zpk.length + (PIN_BLOCK_SIZE * 2) + PIN_BLOCK_FORMAT_LENGTH + ACCOUNT_NUMBER_LENGTH];

        int pos = 0;

        System.arraycopy(zpk, 0, data, pos, zpk.length);
        pos += zpk.length;


        // Exactly 16 bytes of the upper-cased hex text are copied, two characters for each of the
        // 8 block bytes.
        byte[] hexPinBlock = HsmUtilities.toHexString(pinBlock, false).toUpperCase().getBytes();
        System.arraycopy(hexPinBlock, 0, data, pos, PIN_BLOCK_SIZE * 2);
        pos += PIN_BLOCK_SIZE * 2;

        // The format's numeric value fills a 2-byte field through the inherited integer writer.
        writeIntegerToByteArray(pinBlockFormat.getValue(), PIN_BLOCK_FORMAT_LENGTH, pos, data);
        pos += PIN_BLOCK_FORMAT_LENGTH;

        System.arraycopy(accountNumber.getBytes(), 0, data, pos, ACCOUNT_NUMBER_LENGTH);
        pos += ACCOUNT_NUMBER_LENGTH;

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
