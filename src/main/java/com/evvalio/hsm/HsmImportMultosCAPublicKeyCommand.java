package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Command message for importing a MULTOS CA Public Key
 *
 */
public class HsmImportMultosCAPublicKeyCommand extends HsmCommandMessage{
	
	/**
	 * These are the accepted values for versionFlag. The flag is written as a single-width field.
	 */
	public static final int MULTOS_V_3_4 = 0;
	public static final int TKCK = 1;

	private static final int VERSION_FLAG_SIZE = 1;
	private static final int DELIMITER_SIZE = 1;
	private static final int TKCK_PK_SIZE_SIZE = 3;
	
	private final int versionFlag;
	private final byte[] tkck_pk;
	/**
	 * This stays null unless it is set, in which case nothing follows the delimiter.
	 */
	private byte[] authenticationData;

    /**
     * Constructor
     * 
     * @param hsmType The HSM model.
     * @param msgHdr The 4 byte message header in the HSM message.
     * @param versionFlag The Import Request Format Version Number. Either:
     *  - MULTOS_V_3_4
     *  - TKCK
     * @param tkck_pk Public key information or TKCK as above
     */
	public HsmImportMultosCAPublicKeyCommand(int hsmType, String msgHdr, int versionFlag, byte[] tkck_pk) {
		// The command code depends on the HSM model. See commandCode.
		super(msgHdr, commandCode(hsmType));
		this.versionFlag = versionFlag;
		this.tkck_pk = tkck_pk;
	}
	
    /**
     * Set Optional Authentication data to support the Authorised Activity
     * @param authenticationData The authentication data 
     */
	public void setAuthenticationData(byte[] authenticationData) {
		this.authenticationData = authenticationData;
	}

	@Override
	protected byte[] getData() throws HsmException {
        // Worked size for a 256-byte key with no authentication data: 1 + 3 + 256 + 1 = 261.
        byte[] data = new byte[VERSION_FLAG_SIZE + TKCK_PK_SIZE_SIZE + 
                          tkck_pk.length +
                          DELIMITER_SIZE +
                          ((authenticationData != null) ? authenticationData.length : 0)];
        int pos = 0;
        
        // Write the version flag.
        pos = writeIntegerToByteArray(this.versionFlag, VERSION_FLAG_SIZE, pos, data);

        // Write the TKCK_PK length.
        pos = writeIntegerToByteArray(this.tkck_pk.length, TKCK_PK_SIZE_SIZE, pos, data);

        // Write the TKCK_PK
        System.arraycopy(tkck_pk, 0, data, pos, tkck_pk.length);
        pos += tkck_pk.length;

        // delimiter
        data[pos++] = ';';
        
        if (this.authenticationData != null) {
            System.arraycopy(authenticationData, 0, data, pos, authenticationData.length);
        }
        
        return data;
	}

	@Override
	protected void setData(byte[] data) {
	}
	
    /**
	 * Obtain the command code to use for importing a CA Public Key.
	 * 
	 * @param hsmType The HSM model.
	 * 
	 * @return The command code to use.
     */
    private static int commandCode(int hsmType) {
    	// Models 8000 and 250 use the alternate code. Every other model value gets the default
    	// code.
    	int code = HsmMessageTypes.RG7000_IMPORT_MULTOS_CA_PUBLIC_KEY_COMMAND_VALUE;
    	
    	if (hsmType == 8000 || hsmType == 250)
    		code = HsmMessageTypes.RG8000_IMPORT_MULTOS_CA_PUBLIC_KEY_COMMAND_VALUE;
    	
    	return code;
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
