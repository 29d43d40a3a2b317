package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;

/**
 * Generate PVV response
 * <p/>
 * 
 */
public class HsmGeneratePVVResponse extends HsmResponseMessage
{
    /** The pvv */
    private byte[] pvv;

    /**
     * Create a Generate PVV response message from data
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
    public HsmGeneratePVVResponse(byte[] msg) throws HsmException
	{
		super(msg);		
	}
	
	
	/*
	 * (non-Javadoc)
     * @see com.evvalio.hsm.HsmResponseMessage#getResponse()
     */
    protected byte[] getResponse()
    {
        return pvv;
    }


	/*
	 * (non-Javadoc)
     * @see com.evvalio.hsm.HsmResponseMessage#setData(byte[])
     */
    protected void setData(byte[] data) throws HsmException
    {
        // The incoming array is kept without copying it.
        this.pvv = data;
    }

    /**
     * Get the PVV
     * 
     * @return pvv
     */
    public byte[] getPVV()
    {
        return ByteArrayUtilities.byteify_nospaces(new String(pvv));
    }
    
    
    /*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmGeneratePVVResponse\n");
		strBuff.append("PVV: ").append(HsmMessage.genByteString(pvv)).append("\n");
		
		return strBuff.toString();
	}
}
