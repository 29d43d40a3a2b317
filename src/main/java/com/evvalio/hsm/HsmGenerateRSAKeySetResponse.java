package com.evvalio.hsm;

import com.evvalio.securecrypto.DerEncodedPublicKey;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import org.apache.log4j.Logger;

/**
 * The response to a {@link HsmGenerateRSAKeySet} command.
 */
public class HsmGenerateRSAKeySetResponse extends HsmResponseMessage {

	private final static Logger log = Logger.getLogger(HsmGenerateRSAKeySetResponse.class);
	
	/**
	 * The length of the encoded secret key field's length
	 */
	private final static int SECRET_KEY_LENGTH_LENGTH = 4;
	
	/**
	 * The public key modulus
	 */
	private BigInteger modulus;
	/**
	 * The public key exponent
	 */
	private BigInteger exponent;
	/**
	 * The DER encoded public key
	 */
	private byte[] publicKey;
	/**
	 * The encrypted private key
	 */
	private byte[] secretKey;
	
	/**
	 * The public key as an RSA public key object.
	 */
	private RSAPublicKey asn1PublicKey;
	
	/**
	 * The raw response data.
	 */
	private byte[] data;
	
	public HsmGenerateRSAKeySetResponse(HsmCommandMessage message, int errorCode, byte[] publicKey,	byte[] secretKey) throws HsmException {
		super(message.getMessageHeader(), HsmMessageTypes.GENERATE_RSA_KEY_RESPONSE_VALUE,
				errorCode, message.getMessageTrailer());
		
		// If either key is null, data stays null and getResponse returns null. Otherwise the fields
		// are parsed from data as for a received reply.
		if(publicKey != null && secretKey != null)
		{
			// Layout is the DER public key, then a 4-character ASCII decimal secret key length,
			// then the secret key. setData parses this same layout.
			data = new byte[publicKey.length+SECRET_KEY_LENGTH_LENGTH+secretKey.length];			
			int pos = 0;
			
			//public key
			System.arraycopy(publicKey, 0, data, pos, publicKey.length);
			pos += publicKey.length;
			
			//Secret key length - pad to 4 bytes
			byte[] len = Integer.toString(secretKey.length).getBytes();
			// Left-pads the decimal length with '0' to four characters, so a length of 394 becomes
			// "0394". Lengths must fit in four digits.
			int diff = SECRET_KEY_LENGTH_LENGTH-len.length;
			
			for(int f=SECRET_KEY_LENGTH_LENGTH-1; f>= 0; f--)
				data[pos+f] = (f-diff >= 0) ? len[f-diff] : (byte)'0';
			
			pos += SECRET_KEY_LENGTH_LENGTH;
			
			//Secret key
			System.arraycopy(secretKey, 0, data, pos,secretKey.length);
			setData(data);
		}
	}
	
	/**
	 * Created only to be used by the message factory.
	 */
	public HsmGenerateRSAKeySetResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * @return the DER encoded public key
	 */
	public byte[] getPublicKey() {
		return publicKey;
	}
	
	/**
	 * @return the public key modulus
	 */
	public BigInteger getPublicKeyModulus() {
		return modulus;
	}

	/**
	 * @return the public key exponent
	 */
	public BigInteger getPublicKeyExponent() {
		return exponent;
	}
	
	/**
	 * @return the encrypted private key
	 */
	public byte[] getEncryptedSecretKey() {
		return secretKey;
	}
	
	/**
	 * @return the public key (as an ASN1 class)
	 */
	public RSAPublicKey getASN1PublicKey()
	{
		return asn1PublicKey;
	}	
		
	/**
	 * {@inheritDoc}
	 */
	protected byte[] getResponse() throws HsmException {
		return data;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void setData(byte[] data) throws HsmException {
		this.data = data;
		
		try {
			// The parser reports how many bytes the DER public key used, which locates the length
			// field that follows it.
			DerEncodedPublicKey pk = new DerEncodedPublicKey(data, 0);
			int publicKeyLen = pk.getNumBytesRead();
			publicKey = pk.getPublicKey();
			modulus = pk.getModulus();
			exponent = pk.getExponent();
			asn1PublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
			
			byte[] privateKeyLengthBytes = new byte[SECRET_KEY_LENGTH_LENGTH];
			System.arraycopy(data, publicKeyLen, privateKeyLengthBytes, 0, SECRET_KEY_LENGTH_LENGTH);
			
			// The length field is ASCII decimal, and non-digits throw NumberFormatException, which
			// the catch below wraps.
			int privateKeyLength = Integer.parseInt(new String(privateKeyLengthBytes));
			
			// Rejects a length that would run past the end of the data. Bytes after the secret key
			// are ignored.
			if(publicKeyLen + SECRET_KEY_LENGTH_LENGTH + privateKeyLength > data.length)
			{
				throw new HsmException("RSA key set response contained invalid private key length");
			}
			
			secretKey = new byte[privateKeyLength];
			System.arraycopy(data, publicKeyLen+SECRET_KEY_LENGTH_LENGTH, secretKey, 0, privateKeyLength);			
		}
		catch (Exception x) {
			// Every failure, including the length check above, is logged and rethrown with this
			// same message, so the specific cause is only in the wrapped exception.
			log.warn("RSA key set response contained an invalid ASN1 structure", x);
			throw new HsmException("RSA key set response contained an invalid ASN1 structure", x);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmGenerateRSAKeySetResponse\n");
		strBuff.append("Public key modulus: ").append(modulus.toString()).append("\n");
		strBuff.append("Public key exponent: ").append(exponent.toString()).append("\n");
		strBuff.append("Encrypted Secret key: ").append(HsmMessage.genByteString(secretKey)).append("\n");
		
		return strBuff.toString();
	}
}
