package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Command message for importing a Hash Modulus.
 *
 */
public class HsmImportHashModulusCommand extends HsmCommandMessage{

	/**
	 * The mode flag is always 0 and is written as a single-width field.
	 */
	private static final int MODE_FLAG = 0;
	
	private static final int MODE_FLAG_SIZE = 1;
	private static final int DELIMITER_SIZE = 1;
	private static final int HASH_MODULUS_SIZE_SIZE = 2;
	
	private final byte[] hashModulus;
	private byte[] authenticationData;


    /**
     * Constructor
     * 
     * @param hsmType The HSM model.
     * @param msgHdr The 4 byte message header in the HSM message.
     * @param hashModulus The Hash Modulus.
     */
	public HsmImportHashModulusCommand(int hsmType, String msgHdr, byte[] hashModulus) {
		// The command code depends on the HSM model. See commandCode.
		super(msgHdr, commandCode(hsmType));
		this.hashModulus = hashModulus;
		this.authenticationData = null;
	}
	
    /**
     * Optional Authentication data to support the Authorised Activity.
     * @param authenticationData The authentication data 
     */
	public void setAuthenticationData(byte[] authenticationData) {
		this.authenticationData = authenticationData;
	}

	@Override
	protected byte[] getData() throws HsmException {
        // Worked size for a 128-byte modulus with no authentication data: 1 + 2 + 128 + 1 = 132.
        byte[] data = new byte[MODE_FLAG_SIZE + HASH_MODULUS_SIZE_SIZE + 
                          hashModulus.length +
                          DELIMITER_SIZE +
                          ((authenticationData != null) ? authenticationData.length : 0)];
        int pos = 0;
        
        // Write the mode flag
        pos = writeIntegerToByteArray(MODE_FLAG, MODE_FLAG_SIZE, pos, data);

        // Write the Hash Modulus Length
        pos = writeIntegerToByteArray(this.hashModulus.length, HASH_MODULUS_SIZE_SIZE, pos, data, true);

        // Write the Hash Modulus
        System.arraycopy(hashModulus, 0, data, pos, hashModulus.length);
        pos += hashModulus.length;

        // delimiter
        data[pos++] = ';';
        
        if (this.authenticationData != null) {
            // Authentication data goes after the delimiter with no length field of its own, so it
            // must be the last part of the command.
            System.arraycopy(authenticationData, 0, data, pos, authenticationData.length);
        }
        
        return data;
	}

	@Override
	protected void setData(byte[] data) {
	}
	
    /**
	 * Obtain the command code to use for importing a Hash Modulus.
	 * 
	 * @param hsmType The HSM model.
	 * 
	 * @return The command code to use.
     */
    private static int commandCode(int hsmType) {
    	// Models 8000 and 250 use the alternate code. Every other model value gets the default
    	// code.
    	int code = HsmMessageTypes.RG7000_IMPORT_HASH_MODULUS_COMMAND_VALUE;
    	
    	if (hsmType == 8000 || hsmType == 250)
    		code = HsmMessageTypes.RG8000_IMPORT_HASH_MODULUS_COMMAND_VALUE;
    	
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
