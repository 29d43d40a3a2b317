package com.evvalio.hsm;

/**
 * Generate MAC Response
 * 
 */
public class HsmGenerateMACResponse extends HsmResponseMessage
{
	/** Message Authentication Code */
	private byte[] mac;

	/** 
     * Create a Generate MAC Response with all the important fields set
     * @param message		Generate MAC Request
     * @param errorCode			MAC generation error code
     * @param mac		Message Authentication Code
     */
	public HsmGenerateMACResponse( HsmCommandMessage message, int errorCode, byte[] mac)
	{
		// Header and trailer are copied from the request, so the response matches it.
		super(message.getMessageHeader(), HsmMessageTypes.GENERATE_MAC_RESPONSE_VALUE, errorCode, message.getMessageTrailer());
		
		this.mac = mac;
	}


    /**
     * Create a Generate MAC Response command message from data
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
    public HsmGenerateMACResponse(byte[] msg) throws HsmException
	{
		super(msg);		
	}
    
    
	
	
	/**
	 * @return Message Authentication Code
	 */
	public byte[] getMAC()
	{
		return mac;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmResponseMessage#getResponse()
	 */
	protected byte[] getResponse() throws HsmException
	{
		// Returned as held, without the length check that the large-message MAB gets.
		return mac;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.evvalio.hsm.HsmMessage#setData(byte[])
	 */
	protected void setData(byte[] data) throws HsmException
	{
		// Copied, so later changes to the incoming buffer do not alter the MAC.
		mac = new byte[data.length];
		System.arraycopy(data, 0, mac, 0, data.length);
	}

	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("HsmGenerateMACResponse\n");
		strBuffer.append("MAC: ");
		// The MAC is printed as characters in the default charset, not as hex.
		strBuffer.append(new String(mac));
		strBuffer.append('\n');

		return strBuffer.toString();
	}
}
