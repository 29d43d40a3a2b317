package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Generate a MAC
 * 
 */
public class HsmGenerateMAC extends HsmCommandMessage 
{	
    /**
     * The TAK must be exactly 16 bytes.
     */
    private static final int TAK_SIZE = 16;

    private byte[] tak;
    private byte[] data;
    
    
    /**
	 * Creates an HsmGenerateMAC with all the fields set
	 * 
	 * @param msgHdr		Msg header
	 * @param tak           TAK used to generate the MAC
	 * @param data			Data to be MACed
	 */
    public HsmGenerateMAC(String msgHdr, byte[] tak, byte[] data)
    {
        super(msgHdr, HsmMessageTypes.GENERATE_MAC_COMMAND_VALUE);

        this.tak = tak;
        this.data = data;
    }

    /**
     * Create a Generate MAC command message from data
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
    public HsmGenerateMAC(byte[] msg) throws HsmException
    {
        super(msg);
    }


	/*
	 * (non-Javadoc)
     * @see com.evvalio.hsm.HsmCommandMessage#getData()
     */
    protected byte[] getData() throws HsmException
    {
        // The data has no length prefix, so everything after the TAK counts as data. For example,
        // 40 bytes of data give 56 bytes.
        byte[] retData = new byte[TAK_SIZE + data.length];
        int pos = 0;
        
        // The TAK length is checked after the buffer is allocated. A wrong length throws.
        if (tak.length == TAK_SIZE)
        {
            System.arraycopy(tak, 0, retData, pos, TAK_SIZE);
            pos += TAK_SIZE;
            System.arraycopy(data, 0, retData, pos, data.length);
        }
        else
        {
            throw new HsmException("Invalid TAK ");
        }

        return retData;
    }


	/*
	 * (non-Javadoc)
     * @see com.evvalio.hsm.HsmCommandMessage#setData(byte[])
     */
    protected void setData(byte[] srcData) throws HsmException
    {
        int pos = 0;

        // Extract the TAK
        tak = new byte[TAK_SIZE];
        System.arraycopy(srcData, pos, tak, 0, TAK_SIZE);
        pos += TAK_SIZE;

        // Everything after the 16-byte TAK is taken as data, so empty data is allowed. Input
        // shorter than 16 bytes makes arraycopy throw.
        data = new byte[srcData.length - pos];
        System.arraycopy(srcData, pos, data, 0, srcData.length - pos);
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
