package com.evvalio.hsm;

/**
 * Generate Key Check Value Response
 * 
 */
public class HsmGenerateKeyCheckValueResponse extends HsmGenerateKeyCVResponse
{	
	/** 
	 * Create a Generate Key Check Value Response with all the fields set
	 * @param msg	Generate Key Check Value Command Message
	 * @param errorCode		Response Error Code
	 * @param keyCV			Key Check Value
	 */
	public HsmGenerateKeyCheckValueResponse(HsmCommandMessage msg, int errorCode, byte[] keyCV)
	{
		// Passes the fixed response code, together with the command's header, error code and check
		// value, to the shared check value response.
		super(msg, HsmMessageTypes.GENERATE_KEYCV_RESPONSE_VALUE, errorCode, keyCV);
	}		
	
	
	/**
	 * Construct a Generate Key Check Value Response from a message
	 * @param msg		Message comprising
	 * 					<ol>
	 * 					<li VALUE="0">Message header</li>
	 * 					<li VALUE="1">Message command code</li>
	 * 					<li VALUE="2">Message response code or data</li>
	 * 					<li VALUE="3">Message terminator character</li>
	 * 					<li VALUE="4">Message trailer</li>
	 * 					</ol>
	 * @throws HsmException			If the data for the message is invalid
	 */
	public HsmGenerateKeyCheckValueResponse(byte[] msg) throws HsmException
	{
		super(msg);
	}	
	
	
	
	

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// The class name is prefixed so that output shows which check value response this is.
		return "HsmGenerateKeyCheckValueResponse\n"
			+ super.toString();
	}
}
