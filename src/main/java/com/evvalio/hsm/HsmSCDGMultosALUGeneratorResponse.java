package com.evvalio.hsm;

/**
 * Class responsible for handling the response to an sub-command of the Multos
 * ALU Generator request.
 *
 * @see HsmSCDGMAGCalcCheckSumResponse
 * @see HsmSCDGMAGDeallocateResponse
 * @see HsmSCDGMAGAllocateMemoryResponse
 * @see HsmSCDGMAGEncryptDataResponse
 * @see HsmSCDGMAGGenDESKeyResponse
 * @see HsmSCDGMAGMoveDataResponse
 */
public abstract class HsmSCDGMultosALUGeneratorResponse
        extends HsmResponseMessage
{
  /**
   * Sub Command Field! - Allocate HSM Memory sub command
   */
  public static final int MAG_ALLOCATE_HSM_MEMORY = 1;
  /**
   * Sub Command Field! - Load Plain Text Data command
   */
  public static final int MAG_LOAD_PLAIN_TEXT_DATA = 2;
  /**
   * Sub Command Field! - Load Cipher text Data sub command
   */
  public static final int MAG_LOAD_CIPHER_TEXT_DATA = 3;
  /**
   * Sub Command Field! - Calculate Checksum sub command
   */
  public static final int MAG_CALCULATE_CHECKSUM = 4;
  /**
   * Sub Command Field! - Generate Random DES Key sub command
   */
  public static final int MAG_GENERATE_RANDOM_DES_KEY = 5;
  /**
   * Sub Command Field! - Encrypt Data sub command
   */
  public static final int MAG_ENCRYPT_DATA = 6;
  /**
   * Sub Command Field! - Move Data sub command
   */
  public static final int MAG_MOVE_DATA_HSM_MEMORY = 7;
  /**
   * Sub Command Field! - DeAllocate Memory sub command
   */
  public static final int MAG_DEALLOCATE_HSM_MEMORY = 8;
  /**
   * Sub Command Field! - Calculate Hash sub command
   */
  public static final int MAG_CALCULATE_HASH = 9;
  // Class Constants
  /**
   * Size of the sub command field
   */
  private static final int SUB_COMMAND_SIZE = 2;

  /**
   * Constructor.
   *
   * @param msg Message received from the HSM
   *
   * @throws HsmException
   */
  public HsmSCDGMultosALUGeneratorResponse(
      byte[] msg)
    throws HsmException
  {
    // The subclass parser is reached only through setData below, and only when the data section is
    // not null.
    super(msg);
  }

  /**
   * Processes the data contained within the message.
   *
   * @param data data contained within the message
   *
   * @throws HsmException
   */
  protected void setData(
      byte[] data)
    throws HsmException
  {
    // A null data section is skipped rather than rejected, so setMultosALUData never receives
    // null.
    if (data != null) {
      setMultosALUData(data);
    }
  }

  /**
   * Interpret the data contained within the response message.
   *
   * @param data Data from the response
   *
   * @throws HsmException if the message does not contain valid data
   */
  abstract void setMultosALUData(
      byte[] data)
    throws HsmException;

  /**
   * Creates the response object matching the given sub command.
   *
   * @param data       data of the sub command response
   * @param subCommand the sub command the response belongs to
   * @return the sub command response
   * @throws HsmException if the data or the sub command is invalid
   */
  static HsmSCDGMultosALUGeneratorResponse getMultosALUGeneratorResponse(
      byte[] data, int subCommand)
    throws HsmException
  {
    HsmSCDGMultosALUGeneratorResponse subResponse = null;
    // Null data, or data of SUB_COMMAND_SIZE (2) bytes or fewer, is rejected before any sub
    // command is looked at.
    if (data != null && data.length > SUB_COMMAND_SIZE) {
      // The sub command comes in as a separate argument and is not read from data. Each value from
      // 1 to 9 maps to exactly one response class, and any other value throws.
      switch (subCommand) {
        case (MAG_ALLOCATE_HSM_MEMORY):
          subResponse = new HsmSCDGMAGAllocateMemoryResponse(data);
          break;
        case (MAG_LOAD_PLAIN_TEXT_DATA):
          subResponse = new HsmSCDGMAGLoadPlainTextResponse(data);
          break;
        case (MAG_LOAD_CIPHER_TEXT_DATA):
          subResponse = new HsmSCDGMAGLoadCipherTextResponse(data);
          break;
        case (MAG_CALCULATE_CHECKSUM):
          subResponse = new HsmSCDGMAGCalcCheckSumResponse(data);
          break;
        case (MAG_GENERATE_RANDOM_DES_KEY):
          subResponse = new HsmSCDGMAGGenDESKeyResponse(data);
          break;
        case (MAG_ENCRYPT_DATA):
          subResponse = new HsmSCDGMAGEncryptDataResponse(data);
          break;
        case (MAG_MOVE_DATA_HSM_MEMORY):
          subResponse = new HsmSCDGMAGMoveDataResponse(data);
          break;
        case (MAG_DEALLOCATE_HSM_MEMORY):
          subResponse = new HsmSCDGMAGDeallocateResponse(data);
          break;
        case (MAG_CALCULATE_HASH):
          subResponse = new HsmSCDGMAGCalculateHashResponse(data);
          break;
        default:
          throw new HsmException("Invalid SCDG sub response");
      }
      // This is never null here, because every case assigns a response and the default case
      // throws.
      return subResponse;
    } else {
      throw new HsmException(
          "The data is not a valid Multos ALU generator sub command response");
    }
  }
}
