/*
 * Builds the request body for a MULTOS asymmetric hash HSM command. The constructors check the
 * inputs and choose the command code for the device type, and getData lays the fields out in a
 * fresh array on each call. The order is a mode flag, the 4-byte MAC, the public key, optional
 * authentication data, a delimiter, the chain value with its length prefix, a second delimiter,
 * then the data with its length prefix. Authentication data can be set after construction and is
 * read only when getData runs.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmMultosAsymmetricHashCommand extends HsmCommandMessage {
	private static final byte MODE_FLAG = 0x30;
	private static final byte DELIMITER = 0x3B;	
	private static final int MODE_FLAG_SIZE = 1;	
	private static final int MAC_SIZE = 4;
	private static final int DELIMITER_SIZE = 1;	
	private static final int CHAIN_VALUE_LENGTH_SIZE = 2;	
	private static final int DATA_LENGTH_SIZE = 5;	
	
	private byte[] mac;
	private byte[] publicKey;
	private byte[] authData;
	private byte[] chainValue;
	private byte[] data;
	
	
	/**
	 * Passes null authentication data, so the body carries no authentication field unless
	 * setAuthenticationData is called later.
	 */
	public HsmMultosAsymmetricHashCommand(int hsmType, String msgHdr, byte[] mac, byte[] publicKey, byte[] chainValue, byte[] data) throws HsmException {
		this(hsmType, msgHdr, mac, publicKey, null, chainValue, data);
	}
	
	public  HsmMultosAsymmetricHashCommand(int hsmType, String msgHdr, byte[] mac, byte[] publicKey, byte[] authData, byte[] chainValue, byte[] data) throws HsmException {
		super(msgHdr, commandCode(hsmType));
		if ((mac == null) || (mac.length != MAC_SIZE)) {
			throw new HsmException("Invalid MAC supplied");
		}
		if ((publicKey == null) || (publicKey.length == 0)) {
			throw new HsmException("Invalid public key supplied");
		}
		if (authData != null) {
			this.setAuthenticationData(authData);
		}
		if ((chainValue == null) || (chainValue.length == 0)) {
			throw new HsmException("Invalid chain value supplied");
		}
		if ((data == null) || (data.length == 0)) {
			throw new HsmException("Invalid data supplied");
		}
		this.mac = mac;
		this.publicKey = publicKey;
		this.chainValue = chainValue;
		this.data = data;
	}

	
	public void setAuthenticationData(byte[] authData) throws HsmException {
		if ((authData == null) || (authData.length == 0)) {
			throw new HsmException("Invalid authentication data supplied");
		}
		this.authData = authData;
	}
	
	@Override
	protected byte[] getData() {
		// Example: a 64-byte public key, no authentication data, a 20-byte chain value and 100
		// bytes of data give 1+4+64+0+1+2+20+1+5+100 = 198 bytes.
		byte[] cmdData = new byte[MODE_FLAG_SIZE + MAC_SIZE + publicKey.length + (this.authData != null ? this.authData.length : 0) + DELIMITER_SIZE + CHAIN_VALUE_LENGTH_SIZE + chainValue.length + DELIMITER_SIZE + DATA_LENGTH_SIZE + data.length];

		int pos = 0;		
		cmdData[pos++] = MODE_FLAG;
		System.arraycopy(mac, 0, cmdData, pos, MAC_SIZE);
		pos += MAC_SIZE;
		System.arraycopy(publicKey, 0, cmdData, pos, publicKey.length);
		pos += publicKey.length;
	
		if (this.authData != null) {
			System.arraycopy(this.authData, 0, cmdData, pos, this.authData.length);
			pos += this.authData.length;
		}
		cmdData[pos++] = DELIMITER;
		
		writeIntegerToByteArray(chainValue.length, CHAIN_VALUE_LENGTH_SIZE, pos, cmdData);
		pos += CHAIN_VALUE_LENGTH_SIZE;
		System.arraycopy(chainValue, 0, cmdData, pos, chainValue.length);
		pos += chainValue.length;
		
		cmdData[pos++] = DELIMITER;
		writeIntegerToByteArray(data.length, DATA_LENGTH_SIZE, pos, cmdData);
		pos += DATA_LENGTH_SIZE;
		System.arraycopy(data, 0, cmdData, pos, data.length);

		return cmdData;
	}

	@Override
	protected void setData(byte[] data) {
	}
	
	/**
	 * Static because it is evaluated in the super(...) call, before the object exists. For hsmType
	 * 8000 or 250 the result is 0x5849; any other type, such as 7000, gets 0x5A4D.
	 */
	private static int commandCode(int hsmType) {
		int code = HsmMessageTypes.RG7000_MULTOS_ASYMMETRIC_HASH_COMMAND_VALUE;
		// RG8000 device types use their own command code
		if ((hsmType == 8000) || (hsmType == 250)) {
			code = HsmMessageTypes.RG8000_MULTOS_ASYMMETRIC_HASH_COMMAND_VALUE;
		}		
		return code;		
		
	}

	@Override
	public String getStatusCodeDescription(int statusCode) {
		// The switch has no cases, so every status code is described by
		// RG7000StandardErrorMessages.
		switch (statusCode) {
			
		}
		return RG7000StandardErrorMessages.getDescription(statusCode);
	}

}
