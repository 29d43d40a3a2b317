/*
 * Requests a random DES key of single or double length; the sub command data is just the one key
 * type byte.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmSCDGMAGGenDESKeyCommand extends HsmSCDGMultosALUGeneratorCommand{
	
	public static final byte SINGLE_LENGTH_DES_KEY = 0x01;
	public static final byte DOUGLE_LENGTH_DES_KEY = 0x02;

	private byte keyType;
	
	// data sizes
	private static final int KEY_TYPE_SIZE = 1;

	public HsmSCDGMAGGenDESKeyCommand(int hsmType, String msgHdr, byte keyType) throws HsmException {
		super(hsmType, msgHdr);
		// Only the two key type constants, 0x01 and 0x02, pass; any other value throws before the
		// object exists.
		if(keyType < 0x01 || keyType > 0x02) {
			throw new HsmException("Invalid key type");
		}
		this.keyType = keyType;
	}

	@Override
	int getSubCommand() {
		return 0x05;
	}

	@Override
	byte[] getSubCommandData() {
		byte[] data = new byte[KEY_TYPE_SIZE];
		data[0] = keyType;
		return data;
	}

    @Override
    public String getStatusCodeDescription(int statusCode) {
        String retVal;

        // Only the default branch exists, so every status code gets the standard RG7000
        // description.
        switch (statusCode) {
        default: {
            retVal = RG7000StandardErrorMessages.getDescription(statusCode);
        }
        }

        return retVal;
    }
	
}
