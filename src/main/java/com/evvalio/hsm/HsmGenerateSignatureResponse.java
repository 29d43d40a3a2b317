package com.evvalio.hsm;

/**
 * The response to the HsmGenerateSignature command.
 */
public class HsmGenerateSignatureResponse extends HsmResponseMessage {

	/**
	 * Size of the signature length field.
	 */
	private static final int SIGNATURE_LENGTH_SIZE = 4;
	
	/**
	 * The signature.
	 */
	private byte[] signature;
	
	
	/**
	 * Create the message.
	 * 
	 * @param message the command
	 * @param errorCode the status code reply from the ThalesHSM
	 * @param signature the signature for the message
	 */
	public HsmGenerateSignatureResponse(HsmCommandMessage message, int errorCode, byte[] signature) {
		super(message.getMessageHeader(), HsmMessageTypes.GENERATE_SIGNATURE_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		this.signature = signature;
	}
	
	/**
	 * Created only to be used by the message factory.
	 */
	public HsmGenerateSignatureResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * @return Returns the signature.
	 */
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * {@inheritDoc}
	 */
	protected byte[] getResponse() throws HsmException {
		// Serialised as a 4-byte length field followed by the signature bytes, the same layout
		// setData reads back.
		byte[] data = new byte[SIGNATURE_LENGTH_SIZE + signature.length];
		int pos = 0;
		pos = writeIntegerToByteArray(signature.length, SIGNATURE_LENGTH_SIZE, pos, data);
		System.arraycopy(signature, 0, data, pos, signature.length);
		
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) throws HsmException {
		int pos = 0;
		byte[] sigLengthData = new byte[SIGNATURE_LENGTH_SIZE];
		System.arraycopy(data, pos, sigLengthData, 0, SIGNATURE_LENGTH_SIZE);
		pos += SIGNATURE_LENGTH_SIZE;
		// Parses the length as decimal text, so "0128" gives a 128-byte signature, and non-digits
		// throw. Bytes after the signature are ignored, and a length past the end makes arraycopy
		// throw.
		int sigLength = Integer.parseInt(new String(sigLengthData));
		
		signature = new byte[sigLength];
		System.arraycopy(data, pos, signature, 0, sigLength);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmGenerateSignatureResponse\n");
		strBuff.append("Signature: ").append(HsmMessage.genByteString(getSignature())).append("\n");
		
		return strBuff.toString();
	}
}
