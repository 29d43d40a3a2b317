package com.evvalio.hsm;

/**
 * Generate Large Message MAC Response
 * 
 */
public class HsmGenerateLargeMsgMACResponse extends HsmResponseMessage
{
	/**
	 * The MAB must be exactly 16 bytes, both when it is built and when it is parsed.
	 */
	private static final int MAB_SIZE = 16;

	/** Message Authentication Block */
	private byte[] mab;

	/** 
     * Create a Generate Large Message MAC Response with all the important fields set
     * @param message		Generate Large Message MAC Request
     * @param errorCode			MAC generation error code
     * @param mab		Message Authentication Block
     */
	public HsmGenerateLargeMsgMACResponse( HsmCommandMessage message, int errorCode, byte[] mab)
	{
		super(message.getMessageHeader(), HsmMessageTypes.GENERATE_LARGE_MSG_MAC_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		
		this.mab = mab;
	}


    /**
     * Create a Generate Large Message MAC response command message from data
     * 
     * @param msg Message comprising
	 * 			  <ol>
	 * 			  <li VALUE="0">Message header</li>
	 * 			  <li VALUE="1">Message command code</li>
	 * 			  <li VALUE="2">Message response code or data</li>
	 * 			  <li VALUE="3">Message terminator character</li>
	 * 			  <li VALUE="4">Message trailer</li>
  			  </ol>
     * @throws HsmException if the message is in an invalid format
     */
    public HsmGenerateLargeMsgMACResponse(byte[] msg) throws HsmException
	{
		super(msg);		
	}
	
	
	/**
	 * @return Message Authentication Block
	 */
	public byte[] getMAB()
	{
		return mab;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmResponseMessage#getResponse()
	 */
	protected byte[] getResponse() throws HsmException
	{
		byte[] data = null;
		
		if (mab.length == MAB_SIZE)
		{
			// The stored array is returned itself, not a copy.
			data = mab;
		}
		else
		{
			throw new HsmException("Invalid MAB");
		}
		
		return data;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmMessage#setData(byte[])
	 */
	protected void setData(byte[] data) throws HsmException
	{
		// Any other length throws HsmException.
		if (data.length == MAB_SIZE)
		{		
			// The passed array is kept without copying it.
			mab = data;
		}
		else
		{
			throw new HsmException("Invalid MAB");
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmGenerateLargeMsgMACResponse\n");
		strBuff.append("MAB: ").append(HsmMessage.genByteString(mab)).append("\n");
		
		return strBuff.toString();
	}
}
