package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmGenerateKeyMessage extends HsmCommandMessage
{
	/**
	 * Mode byte + three-byte key type + scheme byte = 5 bytes.
	 */
	private static final int MODE0LENGTH = 5;
	
	private byte mode;
	/**
	 * Defaults, set by the header constructor, are mode '0', the BDK key type and scheme 'U'. No
	 * initializers here: they would run after setData on a received command.
	 */
	private byte[] type;
	private byte scheme;
	
	private byte[] zmk;
	private byte zmkScheme;
	private byte[] atallaVarient;
	
	
	public HsmGenerateKeyMessage(String msgHdr)
	{
		super(msgHdr, HsmMessageTypes.GENERATE_KEY_COMMAND_VALUE);
		mode = (byte)'0';
		type = HsmKeyTypeCodes.BDK;
		scheme = (byte)'U';
		atallaVarient = new byte[0];
	}
	
	
	/**
	 * Create a Generate Key command message from data
	 * 
	 * @param msg
	 *            Generate Key message data
	 * @throws HsmException
	 */
	public HsmGenerateKeyMessage(byte[] msg) throws HsmException
	{
		super(msg);
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evvalio.hsm.HsmMessage#setData(byte[])
	 */
	protected void setData(byte[] data)
	{		
		// Reads fixed offsets: mode at 0, type at 1 to 3 and scheme at 4. Data shorter than five
		// bytes throws ArrayIndexOutOfBoundsException.
		mode = data[0];
		type = new byte[3];
		System.arraycopy(data, 1, type, 0, 3);
		scheme = data[4];		
	}
	
	
	/**
	 * Set the mode of the key generation
	 * @param mode	Mode
	 */
	public void setMode(byte mode)
	{		
		this.mode = mode;		
	}
	
	
	/**
	 * Set the key scheme
	 * @param scheme	Key scheme
	 */
	public void setScheme(byte scheme)
	{		
		this.scheme = scheme;		
	}
	
	
	/**
	 * Set the key type
	 * @param type	Key type code
	 */
	public void setType(byte[] type)
	{		
		this.type = type;		
	}
	
	
	/**
	 * Set the ZMK to also export the key under; this switches the mode
	 * @param zmk		ZMK
	 * @param zmkScheme	Key scheme for the ZMK
	 */
	public void setZMK(byte[] zmk, byte zmkScheme)
	{		
		this.zmk = zmk;
		this.zmkScheme = zmkScheme;
		this.mode = (byte)'1';
	}
	
	
	/**
	 * @return true when the reply also holds the key under the ZMK (mode '1')
	 */
	public boolean hasKeyUnderZmk()
	{
		return mode == (byte)'1';
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmMessage#getData()
	 */
	protected byte[] getData()
	{
		byte[] data = null;
		// Only mode '0' gets the five-byte form. Any other value sizes the buffer for the ZMK, its
		// scheme byte and the variant.
		if (mode == (byte)'0')
		{
			data = new byte[MODE0LENGTH];
		}
		else
		{
			data = new byte[MODE0LENGTH + zmk.length + 1 + atallaVarient.length];
		}
		
		int index = 0;		
		data[index] = mode;
		index++;		
		// The type is copied at its full length, while MODE0LENGTH assumes it is three bytes long.
		System.arraycopy(type, 0, data, index, type.length);
		index += type.length;		
		data[index] = scheme;
		
		if (mode == (byte)'1')
		{		
			index++;
			System.arraycopy(zmk, 0, data, index, zmk.length);
			index+= zmk.length;
			data[index] = zmkScheme;			
			index++;
			System.arraycopy(atallaVarient, 0, data, index, atallaVarient.length);
		}
		
		return data;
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
