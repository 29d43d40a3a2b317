/*
 * Builds the MULTOS translate-KTU command body. The main constructor checks the key length,
 * version flag and MAC length, stores the other parts unchecked, and getData joins them in a fixed
 * order. That order is the 32-byte key and the version flag, then the KTU and the public key
 * certificate, each behind a three-byte length and followed by a delimiter. After them come the
 * 4-byte MAC, tkck_pk, and any authentication data set through setAuthenticationData.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmMultosTranslateKTUMessage extends HsmCommandMessage {
	public static final byte MULTOS_V3_LMK_24_25 = 0x30;
	public static final byte MULTOS_V4_LMK_24_25 = 0x31;
	public static final byte MULTOS_V3_LMK_38_39 = 0x32;
	public static final byte MULTOS_V4_LMK_38_39 = 0x33;
	
	
	
	private static final int KEY_SIZE = 32;
	private static final int LENGTH_SIZE = 3;
	private static final int MAC_SIZE = 4;
	private static final int VERSION_SIZE = 1;
	private static final int DELIMITER_LENGTH = 1;
	private static final byte DELIMITER = 0x3B;


	
	private byte[] key;
	private byte versionFlag;
	private byte[] ktu;
	private byte[] multosPubKeyCert;
	private byte[] mac;
	private byte[] tkck_pk;
	private byte[] authData;


	public HsmMultosTranslateKTUMessage(String msgHdr, byte[] key, byte versionFlag, byte[] ktu, byte[] multosPubKeyCert, byte[] mac, byte[] tkck_pk) throws HsmException {
		super(msgHdr, HsmMessageTypes.MULTOS_TRANSLATE_KTU_COMMAND_VALUE);	

		// Validate parameters		
		if (key.length != KEY_SIZE) {
			throw new HsmException("Invalid KEK length");
		}
		this.key = key;
		
		// The four flags are the consecutive bytes 0x30 to 0x33, so the range check accepts
		// exactly those; 0x34 is rejected.
		if ((versionFlag < MULTOS_V3_LMK_24_25) || (versionFlag > MULTOS_V4_LMK_38_39)) {
			throw new HsmException("Invalid version flag");
		}
		this.versionFlag = versionFlag;
		
		// ktu, multosPubKeyCert and tkck_pk are not checked here, yet getData reads their lengths,
		// so they must be non-null before it is called.
		this.ktu = ktu;
		
		this.multosPubKeyCert = multosPubKeyCert;
		
		if (mac.length != MAC_SIZE) {
			throw new HsmException("Invalid MAC length");
		}
		this.mac = mac;
		
		this.tkck_pk = tkck_pk;
	}
	
	public HsmMultosTranslateKTUMessage(byte[] msg) throws HsmException {
		super(msg);
	}
	
	@Override
	protected void setData(byte[] data) throws HsmException {
		
	}
	
	
	public void setAuthenticationData(byte[] authData) {
		this.authData = authData;
	}
	
	@Override
	protected byte[] getData() throws HsmException {
		// Example: a 16-byte KTU, a 100-byte certificate, an 8-byte tkck_pk and no authentication
		// data give 32+1+3+16+1+3+100+1+4+8 = 169 bytes.
		byte[] data = new byte[KEY_SIZE + VERSION_SIZE + LENGTH_SIZE + ktu.length + DELIMITER_LENGTH + LENGTH_SIZE + multosPubKeyCert.length + DELIMITER_LENGTH + MAC_SIZE + tkck_pk.length + (this.authData != null ? this.authData.length : 0)];
		int pos = 0;
		
		System.arraycopy(key, 0, data, pos, key.length);
		pos += key.length;
		
		data[pos++] = versionFlag;
		
		// Only the first LENGTH_SIZE bytes of the converted length are copied.
		byte[] fieldLength = HsmUtilities.convertLength(ktu.length);
		System.arraycopy(fieldLength, 0, data, pos, LENGTH_SIZE);
		pos += LENGTH_SIZE;
		System.arraycopy(ktu, 0, data, pos, ktu.length);
		pos += ktu.length;
		
		data[pos++] = DELIMITER;
		fieldLength = HsmUtilities.convertLength(multosPubKeyCert.length);
		System.arraycopy(fieldLength, 0, data, pos, LENGTH_SIZE);
		pos += LENGTH_SIZE;
		System.arraycopy(multosPubKeyCert, 0, data, pos, multosPubKeyCert.length);
		pos += multosPubKeyCert.length;
		
		data[pos++] = DELIMITER;
		System.arraycopy(mac, 0, data, pos, MAC_SIZE);
		pos += MAC_SIZE;
		System.arraycopy(tkck_pk, 0, data, pos, tkck_pk.length);

		if (this.authData != null) {
			pos += tkck_pk.length;
			System.arraycopy(this.authData, 0, data, pos, this.authData.length);
		}
		return data;
	}
	

	@Override
	public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {

		}
		return RG7000StandardErrorMessages.getDescription(statusCode);
	}

}
