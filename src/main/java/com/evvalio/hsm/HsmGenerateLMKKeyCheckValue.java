package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Generate LMK Key Check Value
 * 
 */
public class HsmGenerateLMKKeyCheckValue extends HsmCommandMessage
{	
	/** Pair 04-05 LMK */
	public static final byte LMK_04_05 = (byte)'0';         
	/** Pair 06-07 LMK */
	public static final byte LMK_06_07 = (byte)'1';         
	/** Pair 14-15 LMK */
	public static final byte LMK_14_15 = (byte)'2';         
	/** Pair 16-17 LMK */
	public static final byte LMK_16_17 = (byte)'3';         
	/** Pair 18-19 LMK */
	public static final byte LMK_18_19 = (byte)'4';         
	/** Pair 20-21 LMK */
	public static final byte LMK_20_21 = (byte)'5';         
	/** Pair 22-23 LMK */
	public static final byte LMK_22_23 = (byte)'6';         
	/** Pair 24-25 LMK */
	public static final byte LMK_24_25 = (byte)'7';         
	/** Pair 26-27 LMK */
	public static final byte LMK_26_27 = (byte)'8';         
	/** Pair 28-29 LMK */
	public static final byte LMK_28_29 = (byte)'9';         
	/** Pair 30-31 LMK */
	public static final byte LMK_30_31 = (byte)'A';         
	/** Pair 32-33 LMK */
	public static final byte LMK_32_33 = (byte)'B';         
	/** Pair 38-39 LMK */
	public static final byte LMK_38_39 = (byte)'E';         
	/** Valid LMK Values */
	private static final String VALID_LMK_VALUES = "0123456789ABE";
	
	/** Single Length Key */
	public static final byte SINGLE_LENGTH_KEY = (byte)'0';         
	/** Double Length Key */
	public static final byte DOUBLE_LENGTH_KEY = (byte)'1';         
	
	private static final int KEY_CODE_SIZE = 2;
	/**
	 * The variant, the LMK pair and the key length flag each take one byte.
	 */
	private static final int KEY_FLAG_SIZE = 1;
	
	private byte lmkPair;
	private byte variant;
	private byte keyLengthFlag;
	
	private byte[] key;
	
	
	/**
	 * Create a Generate LMK Key Check Value command message from key data
	 * @param msgHdr	Message header
	 * @param lmkPair  		"0"	- 04-05		"1"	- 06-07		"2"	- 14-15		"3"	- 16-17
	 * 						"4"	- 18-19		"5"	- 20-21
	 * 						"6"	- 22-23		"7"	- 24-25		"8"	- 26-27		"9"	- 28-29
	 * 						"A"	- 30-31		"B"	- 32-33		"E" - 38-39
	 * 
	 * @param variant		variant to be applied 
	 * @param key			Key to have a key check value generated.  Should be 16 or 32 bytes
	 * @throws HsmException	If the parameters are invalid
	 */
	public HsmGenerateLMKKeyCheckValue(String msgHdr, byte lmkPair, byte variant, byte[] key) throws HsmException
	{
		super(msgHdr, HsmMessageTypes.GENERATE_LMK_KEYCV_COMMAND_VALUE);
		
		// The pair must be one of the characters in VALID_LMK_VALUES, so 'C' and 'D' are rejected.
		if (VALID_LMK_VALUES.indexOf((char)lmkPair) < 0)
		{
			throw new HsmException("Invalid LMK pair code: " + (char)lmkPair);
		}
		
		// The variant is passed as a number from 0 to 9, not as a character. It is stored as its
		// ASCII digit: 7 becomes '7' (0x37).
		if (variant < 0 || variant > 9)
		{
			throw new HsmException("Invalid LMK variant: " + variant);
		}
		
		// Only 16-byte or 32-byte keys are accepted, and the length alone picks the key length
		// flag.
		if (key == null || (key.length != 16 && key.length != 32))
		{
			// A null key is reported with an empty key string.
			String keyHex = key == null ? "" : ByteArrayUtilities.stringify_nospaces(key);
			throw new HsmException("Invalid key", "Key: " + keyHex);
		}
		
		// Set the values with the offsets applied
		this.variant = (byte)(0x30 + variant);
		this.lmkPair = lmkPair;
		// A 16-byte key gives '0' and a 32-byte key gives '1'.
		keyLengthFlag = key.length == 16 ? SINGLE_LENGTH_KEY : DOUBLE_LENGTH_KEY;
		this.key = key;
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
	public HsmGenerateLMKKeyCheckValue(byte[] msg) throws HsmException
	{
		super(msg);
	}


	/*
	 * (non-Javadoc)
	 * @see HsmCommandMessage#getData()
	 */
	protected byte[] getData() throws HsmException
	{
		// Three one-byte fields plus the key: 3 + 16 = 19 or 3 + 32 = 35 bytes.
		byte[] data = new byte[KEY_FLAG_SIZE + KEY_FLAG_SIZE + KEY_FLAG_SIZE 
		                       + key.length];				
		int pos = 0;
		
		// Write the variant, LMK pair and key length flag
		data[pos++] = variant;
		data[pos++] = lmkPair;
		data[pos++] = keyLengthFlag;
		System.arraycopy(key, 0, data, pos, key.length);
		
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
		switch(statusCode)
		{
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
	}
}
