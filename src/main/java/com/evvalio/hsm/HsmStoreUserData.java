package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * *********************************************************************************
 * HsmStoreUserData.java
 *
 * This command stores user data in the HSM
 *
 * *********************************************************************************
 */
public class HsmStoreUserData
    extends HsmCommandMessage
{

  /**
   * Index (start) flag (K = new data, Z = append to existing)
   * (this function only provided 'K')
   */
  private final static byte INDEX_FLAG = 0x4B;
  /**
   * Size of index mode storage address
   */
  private final static int INDEX_ADDRESS_SIZE = 3;
  /**
   * Size of field holding the number of data blocks
   */
  private final static int BLOCK_COUNT_SIZE = 2;
  // class members
  /**
   * The message block count, as an int (although coded in a 2 byte length)
   */
  private int msgBlockCount;
  /**
   * The message data, consisting of the message blocks
   */
  private byte[] msgBlocks;
  /**
   * The memory address to start storing the message blocks
   */
  private int address;

  /**
   * Constructor; the index flag is set to create a new file at the specified
   * address
   *
   * @param msgHdr      the header for the message
   * @param address     the address to store the message
   * @param msgBlocks   the message block
   * @throws HsmException the message could not be created
   */
  public HsmStoreUserData(
      String msgHdr,
      int address,
      byte[][] msgBlocks)
    throws HsmException
  {
    super(msgHdr, HsmMessageTypes.LOAD_DATA_COMMAND_VALUE);
    // The count records how many blocks there are, not how many bytes. The blocks are then
    // concatenated in order into a single array.
    this.msgBlockCount = msgBlocks.length;
    // Assemble 1D data
    int msgBlockSize = 0;
    for (int f = 0; f < this.msgBlockCount; f++) {
      msgBlockSize += msgBlocks[f].length;
    }
    this.msgBlocks = new byte[msgBlockSize];
    int pos = 0;
    for (int f = 0; f < this.msgBlockCount; f++) {
      System.arraycopy(msgBlocks[f], 0, this.msgBlocks, pos,
          msgBlocks[f].length);
      pos += msgBlocks[f].length;
    }
    this.address = address;
  }

  /**
   * Constructor. Parses data from the HSM in to an instance of a store message
   * command.
   *
   * @param msg           Message received from the HSM
   * @throws HsmException could not interpret the message data
   */
  public HsmStoreUserData(
      byte[] msg)
    throws HsmException
  {
    super(msg);
  }

  /**
   * Gets the number of blocks to use for the message
   *
   * @return the number of blocks
   */
  public int getBlockCount()
  {
    return this.msgBlockCount;
  }

  /**
   * Gets the message data after any data has been added to it
   *
   * @return the message Data
   */
  public byte[] getBlocks()
  {
    return msgBlocks;
  }

  /**
   * Gets the address used to start storing the message
   *
   * @return the address used to start storing the message
   */
  public int getAddress()
  {
    return address;
  }

  /**
   * Override of abstract method in base class.
   *
   * @return The data section of the message
   * @throws HsmException the method failed to collate the data
   */
  protected byte[] getData()
    throws HsmException
  {
    // The count is read through the getter so that a subclass can report a different block count.
    int blockCount = getBlockCount(); // uses overridable method - allows for extensible class.
    // The size is index flag (1) + address (3) + count (2) + blocks. For blocks of 8 and 16 bytes
    // this gives 1 + 3 + 2 + 24 = 30.
    byte[] data = new byte[msgBlocks.length + INDEX_ADDRESS_SIZE + BLOCK_COUNT_SIZE + 1];
    int pos = 0;
    // The flag always marks new data, because appending to existing data is not offered.
    data[pos++] = INDEX_FLAG;
    writeIntegerToByteArray(address, INDEX_ADDRESS_SIZE, pos, data);
    pos += INDEX_ADDRESS_SIZE;
    writeIntegerToByteArray(blockCount, BLOCK_COUNT_SIZE, pos, data);
    pos += BLOCK_COUNT_SIZE;
    System.arraycopy(msgBlocks, 0, data, pos, msgBlocks.length);
    return data;
  }

  /**
   * Method implemented to satisfy abstract parent.
   *
   * @param data is the data to use as the basis for setting variables
   * @throws HsmException the data is invalid
   */
  protected void setData(
      byte[] data)
    throws HsmException
  {
    // Parsing skips one flag byte, reads the 3-digit decimal address and then the 2-digit decimal
    // count, and takes the rest as block data.
    int pos = 0;
    pos++;// Skip indexFlag
    address = HsmUtilities.readIntegerFromByteArray(INDEX_ADDRESS_SIZE, pos, data);
    pos += INDEX_ADDRESS_SIZE;
    msgBlockCount = HsmUtilities.readIntegerFromByteArray(BLOCK_COUNT_SIZE, pos, data);
    pos += BLOCK_COUNT_SIZE;
    // Everything after the 6 header bytes is block data, so 30 bytes of data give 24 bytes of
    // blocks.
    int msgSize = data.length - pos;
    this.msgBlocks = new byte[msgSize];
    System.arraycopy(data, pos, this.msgBlocks, 0, msgSize);
  }

  /**
   * Returns a description of an error status.  Overridden from the base class.
   *
   * @param statusCode the main cause of the error
   * @return description of the cause
   */
  public String getStatusCodeDescription(
      int statusCode)
  {
    // There are no special cases, so every status code is described by the shared RG7000 error
    // table.
    switch (statusCode) {
      default:
        return RG7000StandardErrorMessages.getDescription(statusCode);
    }
  }
}
