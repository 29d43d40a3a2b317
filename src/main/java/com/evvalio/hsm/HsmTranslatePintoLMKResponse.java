/*
 * Shared base for PIN translation responses. setData keeps the whole data section as the pin
 * block, and toString prints a heading taken from the subclass. Subclasses only implement
 * getResponseID.
 */
package com.evvalio.hsm;

public abstract class HsmTranslatePintoLMKResponse extends HsmResponseMessage {

    private byte[]                            pinBlock;


    public HsmTranslatePintoLMKResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Always returns null; callers read the result through getPinBlock.
     */
    protected byte[] getResponse() {
        return null;
    }


    protected void setData(byte[] data) throws HsmException {
        pinBlock                         = data;
    }


    public byte[] getPinBlock() {
        return pinBlock;
    }


    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        
        // The heading comes from the subclass's getResponseID.
        strBuff.append(getResponseID() + "\n");
        strBuff.append("Pin block: ").append(HsmMessage.genByteString(pinBlock)).append("\n");

        return strBuff.toString();
    }
    

    /**
     * Supplies the first line printed by toString.
     */
    abstract String getResponseID();
}
