/*
 * Holds the reply to a sensitive data translation. setData keeps the whole data section as the
 * re-encrypted data, which getEncryptedSensitiveData returns and toString prints.
 */
package com.evvalio.hsm;

public class HsmTranslateSensitiveDataResponse extends HsmResponseMessage {

    private byte[]                            encryptedSensitiveData;


    public HsmTranslateSensitiveDataResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /**
     * Always null; callers read the result through getEncryptedSensitiveData.
     */
    protected byte[] getResponse() {
        return null;
    }


    /**
     * The array is stored by reference, with no length or format check.
     */
    protected void setData(byte[] data) throws HsmException {
        encryptedSensitiveData              = data;
    }


    public byte[] getEncryptedSensitiveData() {
        return encryptedSensitiveData;
    }


    public String toString() {
        StringBuffer strBuff = new StringBuffer();

        strBuff.append("HsmTranslateSensitiveDataResponse\n");
        strBuff.append("Encrypted sensitive data: ").append(HsmMessage.genByteString(encryptedSensitiveData)).append("\n");

        return strBuff.toString();
    }

}
