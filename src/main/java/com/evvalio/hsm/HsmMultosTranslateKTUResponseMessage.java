/*
 * Holds the KTU returned by the translate-KTU command, either built from a command's header and
 * trailer plus an error code, or parsed from raw bytes through the superclass constructor, which
 * hands the response data to setData. On the wire the KTU follows a three-character decimal length
 * field; setData reads that layout and getResponse writes it back.
 */
package com.evvalio.hsm;

public class HsmMultosTranslateKTUResponseMessage extends HsmResponseMessage {
	private byte[] ktu;
	
	private static int KTU_LENGTH_SIZE = 3;
	
	public HsmMultosTranslateKTUResponseMessage(HsmCommandMessage message, int errorCode, byte[] ktu) {
		super(message.getMessageHeader(), HsmMessageTypes.MULTOS_TRANSLATE_KTU_COMMAND_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		this.ktu = ktu;		
	}
	
	public HsmMultosTranslateKTUResponseMessage(byte[] msg) throws HsmException {
		super(msg);
	}
	
	protected void setData(byte[] data) throws HsmException {
		byte[] ktuLength = new byte[KTU_LENGTH_SIZE];
		
		System.arraycopy(data, 0, ktuLength, 0, KTU_LENGTH_SIZE);
		
		// The length is decimal text, so "016" gives 16.
		int length = Integer.parseInt(new String(ktuLength));
		
		// If the declared length runs past the data, ktu stays unset.
		if ((length + KTU_LENGTH_SIZE) <= data.length) {
			ktu = new byte[length];
			System.arraycopy(data, KTU_LENGTH_SIZE, ktu, 0, ktu.length);
		}
	}

	protected byte[] getResponse() throws HsmException {
		// A 16-byte KTU gives 3 + 16 = 19 bytes.
		byte[] data = new byte[ktu.length + KTU_LENGTH_SIZE];
		
		int pos = 0; 
		System.arraycopy(HsmUtilities.convertLength(ktu.length), 0, data, pos, KTU_LENGTH_SIZE);
		
		pos += KTU_LENGTH_SIZE;
		System.arraycopy(ktu, 0, data, pos, ktu.length);

		return data;		
	}
	
	/**
	 * Gets the k.t.u. encrypted under the supplied key encrypting key.
	 * @return The k.t.u. encrypted under the supplied key encrypting key.
	 */
	public byte[] getKTU() {
		return ktu;
	}
	
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmMultosTranslateKTUResponseMessage\n");
		
		strBuff.append("KTU: ").append(genByteString(ktu)).append("\n");
		
		return strBuff.toString();
	}

	
}
