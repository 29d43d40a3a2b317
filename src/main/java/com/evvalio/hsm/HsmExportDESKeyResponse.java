/*
 * Builds and parses the reply to an export-DES-key command, whose body is a 16-byte initialisation
 * value, a 4-character decimal key length and then the key bytes. One constructor copies the
 * header and trailer from the command being answered and takes the values directly. The other
 * passes the raw message to the superclass, and setData decodes the body. getResponse writes the
 * same layout back out, so the two must agree on field order and sizes.
 */
package com.evvalio.hsm;

public class HsmExportDESKeyResponse extends HsmResponseMessage {

	
	private static final int INIT_VALUE_SIZE = 16;
	private static final int DES_LENGTH_SIZE = 4;
	
	private byte[] initValue;
	private byte[] desKey;

	public HsmExportDESKeyResponse(HsmCommandMessage message, int errorCode, byte[] initValue, byte[] desKey) {
		
		super(message.getMessageHeader(), HsmMessageTypes.EXPORT_DES_KEY_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		this.initValue = initValue;
		this.desKey = desKey;
		
	}

	public HsmExportDESKeyResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	public byte[] getInitialisationValue() {
		return initValue;
	}
	
	public byte[] getDESKey() {
		return desKey;
	}

	@Override
	protected byte[] getResponse() throws HsmException {
		// A wrong-sized initialisation value is rejected before anything is built, because setData
		// always reads exactly 16 bytes back.
		if (INIT_VALUE_SIZE != initValue.length) {
			throw new HsmException("Invalid initialisation value");
		}
		
		// Example: a 32-byte key gives 16 + 4 + 32 = 52 bytes.
		byte[] data = new byte[INIT_VALUE_SIZE + DES_LENGTH_SIZE + desKey.length];
		
		// pos is the write offset; writeIntegerToByteArray returns the offset just past the field
		// it wrote, so the key copy lands right after the length field.
		int pos = 0;
		// initialisation value
		System.arraycopy(initValue, 0, data, pos, INIT_VALUE_SIZE);
		pos += INIT_VALUE_SIZE;
		// DES Length - 4 Numeric characters
		pos = writeIntegerToByteArray(desKey.length, DES_LENGTH_SIZE, pos, data);
		// DES Key
		System.arraycopy(desKey, 0, data, pos, desKey.length);
		
		return data;
	}

	@Override
	protected void setData(byte[] data) throws HsmException {
		try {
			
			initValue = new byte[INIT_VALUE_SIZE];
			int pos = 0;
			System.arraycopy(data, pos, initValue, 0, INIT_VALUE_SIZE);
			pos += INIT_VALUE_SIZE;
			
			byte[] desLen = new byte[DES_LENGTH_SIZE];
			System.arraycopy(data, pos, desLen, 0, DES_LENGTH_SIZE);
			pos += DES_LENGTH_SIZE;
			// The length is read as decimal text, so "0032" gives 32; any non-digit raises
			// NumberFormatException, which is turned into an HsmException below.
			int desLength = Integer.parseInt(new String(desLen));
			
			desKey = new byte[desLength];
			System.arraycopy(data, pos, desKey, 0, desLength);
			
		}catch (NumberFormatException e) {
			throw new HsmException("Invalid DES key length specified");
		}
	}

	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmExportDESKeyResponse\n");
		strBuff.append("Initialisation value: ").append(HsmMessage.genByteString(initValue)).append('\n');
		strBuff.append("DES key: ").append(HsmMessage.genByteString(desKey)).append('\n');
		return strBuff.toString();
	}

}
