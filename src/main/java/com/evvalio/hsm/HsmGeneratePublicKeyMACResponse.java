package com.evvalio.hsm;

/**
 * The response to a request to generate a public key MAC.
 */
public class HsmGeneratePublicKeyMACResponse extends HsmResponseMessage {

	private static final long serialVersionUID = -1335489931974402914L;
	
	private static final int MAC_SIZE = 4;
	
	/**
	 * The MAC to apply to the public key
	 */
	private byte[] mac;
	/**
	 * The Public key to MAC
	 */
	private byte[] asn1CodedPublicKey;
	
	/**
	 * Creates the message
	 * 
	 * @param message the command message
	 * @param errorCode the status code from the PS9000
	 * @param mac the MAC
	 * @param asn1CodedPublicKey the ASN.1 coded public key
	 */
	public HsmGeneratePublicKeyMACResponse(
			HsmCommandMessage message, int errorCode, byte[] mac, byte[] asn1CodedPublicKey) {
		super(message.getMessageHeader(), HsmMessageTypes.GENERATE_PKEY_MAC_RESPONSE_VALUE,
				errorCode,message.getMessageTrailer());
		this.mac = mac;
		this.asn1CodedPublicKey = asn1CodedPublicKey;
	}

	/**
	 * Used by the message factory to construct.
	 */
	public HsmGeneratePublicKeyMACResponse(byte[] msg) throws HsmException  {
		super(msg);
	}
	
	/**
	 * @return the public key
	 */
	public byte[] getPublicKey() {
		return asn1CodedPublicKey;
	}
	
	/**
	 * @return the MAC
	 */
	public byte[] getMAC() {
		return mac;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected byte[] getResponse() throws HsmException {
		// The body is the fixed 4-byte MAC followed directly by the public key, with no length
		// field between them. Both fields must be set, and mac must hold at least 4 bytes.
		byte[] data = new byte[MAC_SIZE+asn1CodedPublicKey.length];
		int pos = 0;
		System.arraycopy(mac, 0, data, pos, MAC_SIZE);
		pos += MAC_SIZE;
		System.arraycopy(asn1CodedPublicKey, 0, data, pos, asn1CodedPublicKey.length);
		
		return data;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) throws HsmException {
		int pos = 0;
		mac = new byte[MAC_SIZE];
		// The first 4 bytes are always the MAC and everything after them is taken as the public
		// key, so a 20-byte body gives a 16-byte key. A body shorter than 4 bytes makes arraycopy
		// throw.
		System.arraycopy(data, 0, mac, pos, MAC_SIZE);
		pos += MAC_SIZE;
		asn1CodedPublicKey = new byte[data.length-pos];
		System.arraycopy(data, pos, asn1CodedPublicKey, 0, asn1CodedPublicKey.length);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmGeneratePublicKeyMACResponse\n");
		strBuff.append("MAC: ").append(HsmMessage.genByteString(mac)).append("\n");
		strBuff.append("Public key: ").append(HsmMessage.genByteString(asn1CodedPublicKey)).append("\n");
		
		return strBuff.toString();
	}

}
