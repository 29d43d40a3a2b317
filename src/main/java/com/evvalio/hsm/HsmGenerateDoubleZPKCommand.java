/*
 * Builds a command that imports a zone PIN key. The body is a mode byte and a key type byte,
 * followed by the caller's key bytes and then the enciphered data, with no separators or length
 * fields between them. getData always writes import mode and the zone PIN key type.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmGenerateDoubleZPKCommand extends HsmCommandMessage {

	private static final byte GENERATE_MODE = 0x30;
	private static final byte EXPORT_MODE = 0x31;
	private static final byte IMPORT_MODE = 0x32;
	private static final byte ZONE_PIN_KEY_TYPE = 0x38;
	
	// Lengths of data fields
	private static final int MODE_FLAG_SIZE = 1;
	private static final int KEY_TYPE_SIZE = 1;
	
	private byte[] key;
	private byte[] encipheredData;

	public HsmGenerateDoubleZPKCommand( String msgHdr, byte[] key, byte[] encipheredData) {
		
		super( msgHdr, HsmMessageTypes.GENERATE_DOUBLE_ZPK_COMMAND_VALUE);
		this.key = key;
		this.encipheredData = encipheredData;
		
	}

	@Override
	protected byte[] getData() {
		
		// Example: a 33-byte key and 32 bytes of enciphered data give 1 + 1 + 33 + 32 = 67 bytes.
		byte[] data = new byte[ MODE_FLAG_SIZE + KEY_TYPE_SIZE + key.length+encipheredData.length];
		data[0] = IMPORT_MODE;
		data[1] = ZONE_PIN_KEY_TYPE;
		// Offsets follow the fixed two-byte prefix, so the enciphered data starts at 2 +
		// key.length.
		System.arraycopy(key, 0, data, MODE_FLAG_SIZE+KEY_TYPE_SIZE, key.length);
		System.arraycopy(encipheredData, 0, data, MODE_FLAG_SIZE+KEY_TYPE_SIZE+key.length, encipheredData.length);		
		return data;
	}

	@Override
	protected void setData(byte[] data) {
		// no data to set
	}

	@Override
	public String getStatusCodeDescription(int statusCode) {
		switch(statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}

}
