/*
 * Response to the ZPK-to-LMK PIN translation. setData keeps the whole data section as the PIN
 * bytes, and getPin returns them unparsed.
 */
package com.evvalio.hsm;

public class HsmTranslatePinZPK_LMKResponse extends HsmResponseMessage {

    private byte[]                            pin;


    public HsmTranslatePinZPK_LMKResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * No raw response is exposed here; the result is available only through getPin.
     */
    protected byte[] getResponse() {
        return null;
    }


    /**
     * The array is stored by reference, with no length check.
     */
    protected void setData(byte[] data) throws HsmException {
        pin                         = data;
    }


    public byte[] getPin() {
        return pin;
    }


    /**
     * The PIN bytes are printed through the shared byte formatter.
     */
    public String toString() {
        StringBuffer strBuff = new StringBuffer();

        strBuff.append("HsmTranslatePinZPK_LMKResponse\n");
        strBuff.append("Pin: ").append(HsmMessage.genByteString(pin)).append("\n");

        return strBuff.toString();
    }

}
