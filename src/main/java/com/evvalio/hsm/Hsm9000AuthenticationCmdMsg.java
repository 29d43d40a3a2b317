package com.evvalio.hsm;

import com.evvalio.securecrypto.HashAlgorithm;
import com.evvalio.securecrypto.Key;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * Implementation of the Thales Hsm9k command to Authenticate data using a secret key and an Authentication Algorithm.
 * 
 */
public class Hsm9000AuthenticationCmdMsg extends HsmCommandMessage {

	private static final long serialVersionUID = -2128787609350756974L;

	private static final int CLEAR_DATA_LENGTH_LENGTH = 4;
	
	private static final char MODE_FLAG         = '0';
	private static final char IN_FORMAT_FLAG   = '1';
	private static final char PADDING_FLAG      = '0';
	
	private static final String MSG_HEADER = "gMAC";
	private static final String CMD_CODE = "M6";
	
	private final byte [] data;
	
	/**
	 * Construct an authentication message using the supplied parameters.
	 * 
	 * @param image The image data to authenticate.
	 * @param key The key to use for authentication.
	 * @param macAlgo The MAC algorithm to use.
	 * @throws SecureCryptoException
	 */
	public Hsm9000AuthenticationCmdMsg(byte[] image, Key key,
			HashAlgorithm macAlgo) throws SecureCryptoException {
		this(image, key, null, macAlgo);
	}
	
	/**
	 * Construct an authentication message using the supplied parameters.
	 * 
	 * @param image The image data to authenticate.
	 * @param key The key to use for authentication.
	 * @param iv The initialisation vector to use, or null for none.
	 * @param macAlgo The MAC algorithm to use.
	 * @throws SecureCryptoException
	 */
	public Hsm9000AuthenticationCmdMsg(byte[] image, Key key, byte[] iv,
			HashAlgorithm macAlgo) throws SecureCryptoException {
		super(MSG_HEADER, CMD_CODE);
		StringBuffer sData = new StringBuffer();
		sData.append(MODE_FLAG);
		sData.append(IN_FORMAT_FLAG);
		// Only these two algorithms have a mode code here. Any other HashAlgorithm is rejected
		// before any message data is built.
		if ( macAlgo.equals(HashAlgorithm.CBC_P0K1M8)) {
			sData.append("01");
		} else if ( macAlgo.equals(HashAlgorithm.CBC_P0K2M8) ) {
			sData.append("03");
		} else {
			throw new SecureCryptoException("Unsupported MacAlgo="+macAlgo);
		}
		sData.append(PADDING_FLAG);
		// The key's SM extension goes ahead of the key value, and both are appended as text.
		sData.append(new String(key.getSMExtension()));
		sData.append(new String(key.getKeyValue()));
		// A null iv leaves this field out of the message entirely.
		if ( iv != null ) {
			sData.append(HsmUtilities.stringify_nospaces(iv));
		}

		// The limit applies to raw image bytes. The hex text sent for the image is twice as long.
		if ( image.length > 32000 ) {
			throw new SecureCryptoException("size of data="+image.length+"! Allowed maximum is 32000.");
		}
		byte [] msgLen = new byte[CLEAR_DATA_LENGTH_LENGTH];
		// The length counts hex characters, because the image is sent stringified: a 100-byte
		// image gives 200.
		HsmUtilities.writeIntegerToByteArray(2*image.length, CLEAR_DATA_LENGTH_LENGTH, 0, msgLen, true);
		sData.append(new String(msgLen));
		sData.append(HsmUtilities.stringify_nospaces(image));
		data = sData.toString().getBytes();
	}

	@Override
	byte[] getData() throws HsmException {
		return data;
	}

	@Override
	void setData(byte[] data) throws HsmException {
		// This message is only ever sent, so its body cannot be replaced after construction.
		throw new HsmException("Not implemented");
	}
}
