package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Generate a MAC on a large message
 * 
 */
public class HsmGenerateLargeMsgMAC extends HsmCommandMessage 
{
	/** This specifies the block is the first and only block */
    public static int ONLY_BLOCK = 0;
    /** This specifies the block is the first block */
    public static int FIRST_BLOCK = 1;
    /** This specifies the block is one of the middle blocks */
    public static int MIDDLE_BLOCK = 2;
    /** This specifies the block is the last block */
    public static int LAST_BLOCK = 3;


    /**
     * Widths: a one-digit block number, a 16-byte ZAK, a 16-byte IV and a three-byte block length.
     */
    private static final int MSG_BLOCK_NUM_SIZE = 1;
    private static final int ZAK_SIZE = 16;
    private static final int IV_SIZE = 16;
    /**
     * setData parses these three bytes back as a decimal number, so the length must fit in three
     * digits to round-trip.
     */
    private static final int MSG_BLOCK_LENGTH = 3;

    private int msgBlockNumber;
    private byte[] zak;
    private byte[] iv;
    private byte[] msgBlock;
    
    
    
    /**
     * Creates an HsmGenerateLargeMsgMAC with all the fields set
     * 
     * @param msgHdr		Msg header
     * @param msgBlockNumber Message block number for the message block being processed
     * 						  ONLY_BLOCK   	- the only block, FIRST_BLOCK  - the first block
     * 	 					  MIDDLE_BLOCK 	- a middle block, LAST_BLOCK   - the last block
     * @param zak            ZAK used in generating the MAC 								
     * @param iv             Initial vector									
     * @param msgBlock       Message block 									 
     */
    public HsmGenerateLargeMsgMAC(String msgHdr, int msgBlockNumber, byte[] zak, byte[] iv, byte[] msgBlock)
    {
        super(msgHdr, HsmMessageTypes.GENERATE_LARGE_MSG_MAC_COMMAND_VALUE);

        this.msgBlockNumber = msgBlockNumber;
        this.zak = zak;
        this.iv = iv;
        this.msgBlock = msgBlock;
    }
    

    /**
     * Create a Generate Large Message Block MAC command message from data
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
    public HsmGenerateLargeMsgMAC(byte[] msg) throws HsmException
    {
        super(msg);
    }
    

    /*
	 * (non-Javadoc)
     * @see com.evvalio.hsm.HsmCommandMessage#getData()
     */
    protected byte[] getData() throws HsmException
    {
    	// For example, a 100-byte block gives 1 + 16 + 16 + 3 + 100 = 136 bytes.
    	byte[] data = new byte[MSG_BLOCK_NUM_SIZE + ZAK_SIZE + IV_SIZE + MSG_BLOCK_LENGTH + msgBlock.length];
        int pos = 0;
        
        // The block number is checked first, then the ZAK, then the IV. Each failure throws before
        // any later field is written.
        if (msgBlockNumber >= ONLY_BLOCK && msgBlockNumber <= LAST_BLOCK)
        {
            // The block number is sent as a single ASCII digit, so 2 becomes '2'.
            data[pos++] = Integer.toString(msgBlockNumber).getBytes()[0];

            // The ZAK and the IV must each be exactly 16 bytes.
            if (ZAK_SIZE == zak.length)
            {
                System.arraycopy(zak, 0, data, pos, ZAK_SIZE);
                pos += ZAK_SIZE;

                if (IV_SIZE == iv.length)
                {
                    System.arraycopy(iv, 0, data, pos, IV_SIZE);
                    pos += IV_SIZE;

                    pos = writeIntegerToByteArray(msgBlock.length, MSG_BLOCK_LENGTH, pos, data);
                    System.arraycopy(msgBlock, 0, data, pos, msgBlock.length);
                }
                else
                {
                    throw new HsmException("Invalid IV");
                }
            }
            else
            {
                throw new HsmException("Invalid ZAK");
            }
        }
        else
        {
            throw new HsmException("Invalid message block number");
        }
        
        return data;
    }


	/*
	 * (non-Javadoc)
     * @see com.evvalio.hsm.HsmCommandMessage#setData(byte[])
     */
    protected void setData(byte[] data) throws HsmException
    {
        int pos = 0;

        // Extract the message block number
        msgBlockNumber = Integer.parseInt(new String(new byte[]{ data[pos++] }));

        // Extract the ZAK
        zak = new byte[ZAK_SIZE];
        System.arraycopy(data, pos, zak, 0, ZAK_SIZE);
        pos += ZAK_SIZE;

        // Extract the IV
        iv = new byte[IV_SIZE];
        System.arraycopy(data, pos, iv, 0, IV_SIZE);
        pos += IV_SIZE;

        // Extract the message block length
        byte[] mbLen = new byte[MSG_BLOCK_LENGTH];
        System.arraycopy(data, pos, mbLen, 0, MSG_BLOCK_LENGTH);
        pos += MSG_BLOCK_LENGTH;

        // Exactly the declared number of bytes is copied, and any trailing bytes are ignored. If
        // the data holds fewer bytes than declared, arraycopy throws.
        int msgBlockSize = Integer.parseInt(new String(mbLen));
        msgBlock = new byte[msgBlockSize];
        System.arraycopy(data, pos, msgBlock, 0, msgBlockSize);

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
