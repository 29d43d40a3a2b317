/*
 * Carries the reply to a generate-key command: a key under the LMK, an optional key under the ZMK
 * and a check value. The first constructor copies the command's header and trailer for a reply to
 * be sent. The byte constructor leaves parsing to the superclass, and setData splits the data
 * block it is given. getResponse writes two error-code bytes, then the key or keys, then the check
 * value.
 */
package com.evvalio.hsm;

public class HsmGenerateKeyResponseMessage extends HsmResponseMessage
{
	private byte[] keyLMK;
	private byte[] keyZMK;
	private byte[] checkValue;
	
	public HsmGenerateKeyResponseMessage( HsmCommandMessage message, 
			int errorCode, byte[] keyLMK, byte[] checkValue)
	{
		// keyZMK is not set here, so it stays null and getResponse leaves it out.
		super(message.getMessageHeader(), HsmMessageTypes.GENERATE_KEY_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		this.keyLMK = keyLMK;
		this.checkValue = checkValue;
	}
	
	/**
	 * Create an HsmGenerateKeyResponseMessage from data.
	 * 
	 * @param msg
	 *            Message comprising
	 * 			  <ol>
	 * 			  <li VALUE="0">Message header</li>
	 * 			  <li VALUE="1">Message command code</li>
	 * 			  <li VALUE="2">Message response code</li>
	 * 			  <li VALUE="3">Message terminator character</li>
	 * 			  <li VALUE="4">Message trailer</li>
	 * 			  </ol> 
	 * @throws HsmException
	 *             if the message is in an invalid format
	 */
	public HsmGenerateKeyResponseMessage(byte[] msg) throws HsmException
	{
		super(msg);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmMessage#setData(byte[])
	 */
	protected void setData(byte[] data)
	{		
		// The check value is taken as the last six bytes, whatever the key length.
		checkValue = new byte[6];		
		System.arraycopy(data, data.length - 6, checkValue, 0, 6);
		
		// The key is what lies between the two leading bytes and the six-byte check value; a
		// 40-byte block gives a 32-byte key at offsets 2 to 33.
		int remainingDataLength = data.length - 8;

		keyLMK = new byte[remainingDataLength];		
		System.arraycopy(data, 2, keyLMK, 0, remainingDataLength);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmResponseMessage#getResponse()
	 */
	protected byte[] getResponse()
	{
		// The two extra bytes hold the error code; keyZMK adds to the length only when it is set.
		byte[] data = new byte[keyLMK.length + (keyZMK != null ? keyZMK.length : 0) + checkValue.length + 2];
		
		System.arraycopy(getErrorCode(), 0, data, 0, 2);		
		int pos = 2;
		
		System.arraycopy(keyLMK, 0, data,pos, keyLMK.length);
		pos += keyLMK.length;
		
		if (keyZMK != null)
		{
			System.arraycopy(keyZMK, 0, data,pos, keyZMK.length);
			pos += keyLMK.length;
		}

		System.arraycopy(checkValue, 0, data,pos, checkValue.length);
		
		return data;
	}
	
	
	
	public byte[] getkeyLMK()
	{
		return keyLMK;
	}
	
	
	public byte[] getkeyZMK()
	{
		return keyZMK;
	}
	
	
	public byte[] getcheckValue()
	{
		return checkValue;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmGenerateKeyResponseMessage\n");
		// Each field is printed only when non-null.
		if (keyLMK != null)
		{
			strBuff.append("key(LMK): ").append(HsmMessage.genByteString(keyLMK)).append("\n");
		}
		if (keyZMK != null)
		{
			strBuff.append("key(ZMK): ").append(HsmMessage.genByteString(keyZMK)).append("\n");
		}		
		if (checkValue != null)
		{
			strBuff.append("Check value: ").append(HsmMessage.genByteString(checkValue)).append("\n");
		}		
		return strBuff.toString();
	}
	
	
	
}
