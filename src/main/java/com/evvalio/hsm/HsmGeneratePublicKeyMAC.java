package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

public class HsmGeneratePublicKeyMAC extends ThalesCommandMessage
{		
	private static final long serialVersionUID = 8020128623283354839L;

	/** Message Header and Command Code */
	private static final String MSG_HDR = "gRSA";
	private static final String CMD_CODE = "EO";
	
	/** Public Key Encoding Field Size */
	private static final int PKEY_ENCODING_SIZE = 2;
	
	/**
	 * Creates an HsmGeneratePublicKeyMAC with all the fields set
	 * 
	 * @param pKeyEncoding 		Public Key Encoding
	 * @param asn1Bytes 		ASN1 Bytes of the public key
	 * @param lmkSet 			LMK Set
	 * @throws SecureCryptoException 
	 */
	public HsmGeneratePublicKeyMAC(final int pKeyEncoding, final byte[] asn1Bytes,
			final Integer lmkSet) throws SecureCryptoException
	{
		// The fixed header, the command code and the LMK set go to ThalesCommandMessage.
		super(MSG_HDR, CMD_CODE, lmkSet);
		
		// Append the public key encoding and the ASN1 bytes of the public key
		appendN(pKeyEncoding, PKEY_ENCODING_SIZE, false);
		appendBinary(asn1Bytes);
		// The '~' delimiter is added only when an LMK set is given.
		if(lmkSet != null)
		{
			append('~');
		}
		// Called after every field has been appended.
		finaliseData();
	}

	/*
	 * (non-Javadoc)
	 * @see net.cytelin.securecrypto.ThalesCommandMessage#getStatusCodeDescription(int)
	 */
	public String getStatusCodeDescription(final int statusCode)
	{		
		switch(statusCode)
		{
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
