package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Generate Key Check Value
 * 
 */
public class HsmGenerateKeyCheckValue extends HsmCommandMessage
{
	/** ZMK key type code */
	public static final int ZMK_KEY_TYPE_CODE = 0;
	/** ZPK key type code */
	public static final int ZPK_KEY_TYPE_CODE = 1;
	/** TMK, TPK or PVK key type code */
	public static final int TMK_TPK_PVK_KEY_TYPE_CODE = 2;
	/** TAK key type code */
	public static final int TAK_KEY_TYPE_CODE = 3;
	
	
	/**
	 * Field widths in bytes: one byte for each of the three optional parameters and two for the
	 * key type code.
	 */
	private static final int ZMK_KS_SIZE = 1;
	private static final int LMK_KS_SIZE = 1;
	private static final int KEY_CV_SIZE = 1;
	private static final int KEY_CODE_SIZE = 2;
	
	/**
	 * All three default to '0'. While all three stay at '0', getData sends the short form without
	 * the optional block.
	 */
	private byte keySchemeZMK = (byte)'0';
	private byte keySchemeLMK = (byte)'0';
	private byte keyCVType = (byte)'0';
	
	private byte[] encryptingKey;
	private int keyTypeCode;
	
	/**
	 * Create an empty Generate Key Check Value command message
	 * @param msgHdr	Message header for the message.
	 * @param encryptingKey		Clear or LMK encrypted key
	 * @param keyTypeCode		Key type code to indicate the Key Type.
	 */
	public HsmGenerateKeyCheckValue(String msgHdr, byte[] encryptingKey, int keyTypeCode)
	{
		super(msgHdr, HsmMessageTypes.GENERATE_KEYCV_COMMAND_VALUE);
		
		this.encryptingKey = encryptingKey;
		this.keyTypeCode = keyTypeCode;
	}
	
	
	
	/**
	 * Create Generate Key Check Value command message from data
	 * @param msg	Message comprising
	 * 				<ol>
	 * 				<li VALUE="0">Message header</li>
	 * 				<li VALUE="1">Message command code</li>
	 * 				<li VALUE="2">Message response code or data</li>
	 * 				<li VALUE="3">Message terminator character</li>
	 * 				<li VALUE="4">Message trailer</li>
	 * 				</ol>
	 * @throws HsmException	if the message is in an invalid format
	 */
	public HsmGenerateKeyCheckValue(byte[] msg) throws HsmException
	{
		super(msg);
	}
		
	
	
	/**
	 * Set the type of scheme to protect the ZMK key under
	 * @param newScheme		Key scheme for the ZMK
	 */
	public void setZMKKeyScheme(byte newScheme)
	{
		this.keySchemeZMK = newScheme;
	}
	
		
		
	/**
	 * Set the type of scheme to protect the Key under a LMK
	 * @param newScheme		Key scheme for the LMK
	 */
	public void setLMKKeyScheme(byte newScheme)
	{
		this.keySchemeLMK = newScheme;	
	}
	

	/**
	 * Set the type of key check value to generate
	 * @param newKeyCVType 		Key check value type
	 */
	public void setKeyCheckValueType(byte newKeyCVType)
	{
		this.keyCVType = newKeyCVType;	
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see HsmCommandMessage#getData()
	 */
	protected byte[] getData() throws HsmException
	{
		// The optional block is sent only if at least one of the three bytes was changed from '0'.
		boolean addOptionalParams = (keySchemeZMK != (byte)'0' 
				|| keySchemeLMK != (byte)'0' 
				|| keyCVType != (byte)'0');
		
		// The optional parameters are preceded by a ';' delimiter
		byte[] data = new byte[KEY_CODE_SIZE + encryptingKey.length
		                      + (addOptionalParams ? (1 + ZMK_KS_SIZE + LMK_KS_SIZE + KEY_CV_SIZE) : 0)];
		// Layout: key, then the two-byte key type code, then optionally ';' and three bytes. For
		// example, a 16-byte key with options gives 16 + 2 + 4 = 22 bytes.
		int pos = 0;

		System.arraycopy(encryptingKey, 0, data, pos, encryptingKey.length);
		pos += encryptingKey.length;
				
		// Only codes 0 to 3 are accepted. Any other value throws before the optional block is
		// written.
		if (keyTypeCode >= ZMK_KEY_TYPE_CODE && keyTypeCode <= TAK_KEY_TYPE_CODE)
		{			
			// The returned value becomes the next write position.
			pos = writeIntegerToByteArray(keyTypeCode, KEY_CODE_SIZE, pos, data);			
		}
		else
		{
			throw new HsmException("Invalid key type code");
		}

		if (addOptionalParams)
		{
			data[pos++] = ';';			
			data[pos++] = keySchemeZMK;
			data[pos++] = keySchemeLMK;
			data[pos++] = keyCVType;
		}		
		
		return data;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmMessage#setData(byte[])
	 */
	protected void setData(byte[] data) throws HsmException
	{
		// Default implementation no fields in data
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmMessage#getStatusCodeDescription(int)
	 */
	public String getStatusCodeDescription(int statusCode)
	{
		// There is only a default branch, so every status code gets the standard description.
		switch(statusCode)
		{
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}	
}
