package com.evvalio.hsm;

/**
 * LMK check and firmware version Response
 * 
 */
public class HsmDiagnosticResponse extends HsmResponseMessage {
    private static final long serialVersionUID = -3015508667057884376L;

    private byte lmkCheck[];

    private String firmwareNumber;

    private static final int LMK_SIZE = 16;

    private static final int FIRMWARE_LENGTH = 9;

    /**
     * Equals LMK_SIZE plus FIRMWARE_LENGTH, 16 + 9.
     */
    private static final int REQUIRED_SIZE = 25;

    /**
     * Constructs a LMK check diagnostics reply parser
     * 
     * @param msg
     * @throws HsmException
     */
    public HsmDiagnosticResponse(byte[] msg) throws HsmException {
        super(msg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evvalio.hsm.HsmResponseMessage#getResponse()
     */
    protected byte[] getResponse() {
        // Results are read through the getters rather than returned as raw data.
        return null;
    }

    /**
     * Method byte array containing the lmk check code
     * 
     * @return - theLmkCheck Byte Data
     */
    public byte[] getlmkCheckBytes() {
        return lmkCheck;
    }

    /**
     * Method returns the LMK Check response as a string
     * 
     * @return HSM LMK check code
     */
    public String getlmkCheck() {
        // lmkCheck is set only by setData; the bytes are decoded with the platform default
        // charset.
        return new String(lmkCheck);
    }

    /**
     * Method returns the HSM firmware version number
     * 
     * @return the HSM firmware version
     */
    public String getFirmwareNumber() {
        return firmwareNumber;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evvalio.hsm.HsmResponseMessage#setData(byte[])
     */
    protected void setData(byte[] data) throws HsmException {
        // The data must be exactly 25 bytes: bytes 0 to 15 are the LMK check and 16 to 24 the
        // firmware number. Null or any other length throws.
        if (data != null && data.length == REQUIRED_SIZE) {
            lmkCheck = new byte[LMK_SIZE];
            System.arraycopy(data, 0, lmkCheck, 0, LMK_SIZE);
            byte fwn[] = new byte[FIRMWARE_LENGTH];
            System.arraycopy(data, LMK_SIZE, fwn, 0, FIRMWARE_LENGTH);
            firmwareNumber = new String(fwn);
        } else
            throw new HsmException("Invalid data received for HsmDiagnosticResponse");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HsmDiagnosticResponse\n");
        sb.append("LMK check: ").append(getlmkCheck()).append("\n");
        sb.append("Firmware number: ").append(firmwareNumber).append("\n");
        return sb.toString();
    }

}
