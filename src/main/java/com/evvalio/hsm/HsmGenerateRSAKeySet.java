package com.evvalio.hsm;

import com.evvalio.securecrypto.PKIKeyType;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 * This class is used to instruct the HSM to generate an RSA key set.
 */
public class HsmGenerateRSAKeySet extends ThalesCommandMessage {

	private static final long serialVersionUID = 5138308052094418839L;
	/**
	 * The short FS header identifying this message.
	 */	
	private final static String MSG_HDR = "gRSA";

	/**
	 * The command code.
	 */
	private final static String CMD_CODE = "EI";
	
	/**
	 * Creates the message.
	 */
	public HsmGenerateRSAKeySet(PKIKeyType keyType, int keyLength, byte[] publicExponent) throws SecureCryptoException {
		this(keyType, keyLength, publicExponent, null);
	}
	
	/**
	 * 
	 * Creates the message.
	 */
	public HsmGenerateRSAKeySet(PKIKeyType keyType, int keyLength, byte[] publicExponent, Integer lmkSet) throws SecureCryptoException {
		// lmkSet may be null; the shorter constructor passes null.
		super(MSG_HDR, CMD_CODE, lmkSet);					
		char keyTypeChar = keyType.getPs9000TypeCode();
		// The public key encoding is always sent as 1, written as a 2-digit field.
		int publicKeyEncoding = 1;
		
		append(keyTypeChar);
		appendN(keyLength, 4, false);
		appendN(publicKeyEncoding, 2	, false);
		
		// The exponent length field counts bits, not bytes, so a 3-byte exponent gives 24. With no
		// exponent, both the length and exponent fields are left out.
		if(publicExponent != null)
		{
			appendN(publicExponent.length*8, 4, false);
			appendBinary(publicExponent);		
		}
							
		finaliseData();			
	}
		
	/**
	 * {@inheritDoc}
	 */
	public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
