package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

import org.apache.log4j.Logger;

public class HsmVOPGenerateKey extends HsmCommandMessage {
	private static final Logger log = Logger.getLogger(HsmVOPGenerateKey.class);

	private int keyType;
	private int keyLength;
	private int keyVarient;
	
	/**
	 * No range checks are made here. getData gives each value a single byte, so each must fit in
	 * one digit.
	 */
	public HsmVOPGenerateKey(String msgHdr, int keyType, int keyLength, int keyVarient) {
		super(msgHdr, HsmMessageTypes.VOP_GENERATE_KEY_COMMAND_VALUE);

		this.keyType = keyType;
		this.keyLength = keyLength;
		this.keyVarient = keyVarient;
	}

	public HsmVOPGenerateKey(byte[] msg) throws HsmException {
		super(msg);
	}

	protected byte[] getData() {
		int pos;
		
		// The request has three one-byte fields: key type, key length and variant.
		byte[] data = new byte[1 + 1 + 1];

		pos = 0;

		// key type
		writeIntegerToByteArray(keyType, 1, pos, data);
		pos += 1;
		
		// length of the key
		writeIntegerToByteArray(keyLength, 1, pos, data);
		pos += 1;
		
		// varient
		writeIntegerToByteArray(keyVarient, 1, pos, data);
		pos += 1;
		
		return data;
	}

	protected void setData(byte[] data) throws HsmException {
		byte[] d = new byte[1];

		// Only exactly three bytes are parsed. Any other length leaves all fields unchanged.
		if (data.length == 3) {
    		d[0] = data[0];
    		try {
                keyType = Integer.parseInt(new String(d));

                d[0] = data[1];
                keyLength = Integer.parseInt(new String(d));

                d[0] = data[2];
                keyVarient = Integer.parseInt(new String(d));
            } catch (NumberFormatException x) {
                log.warn("Failed to set data: Non-numeric digit found within first 3 bytes of data", x);
                throw new HsmException("Non-numeric digit found within first 3 bytes of data", x);
            }
        }
	}

	/**
	 * Converts the input parameter of statusCode to the string version of the associated message
	 * returned by the hsm
	 *
	 * @param statusCode The int value of the possible status messages returned by the hsm
	 * @return statusCode The string version of the message returned by the hsm 
	 */
	public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
