package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * *********************************************************************************
 * HsmStatusMessage.java
 *
 * Requests status information from the HSM. Please note that this function does
 * not use all of the capabilities of the Status command.
 *
 * *********************************************************************************
 */
public class HsmStatusMessage
    extends HsmCommandMessage
{

  /**
   * Mode flag as 1 digit (Standard information)
   */
  public final static byte STANDARD_INFO = 0x30;
  /**
   * Mode flag as 1 digit (From LMK)
   */
  public final static byte LMK_CHECK_VALUE = 0x31;
  /**
   * Mode flag as 2 digits (Additional outputs)
   */
  public final static byte ADDITIONAL_INFO = 0x32; //not used
  /**
   * Mode Flag
   */
  private byte modeFlag; // 0 - standard information

  /**
   * Constructor for a status command message.
   *
   * @param msgHdr header for the message
   * @param mode the mode of the call
   * @throws HsmException Message data not valid
   */
  public HsmStatusMessage(
      String msgHdr,
      byte mode)
    throws HsmException
  {
    // The command code is fixed for all modes. Only STANDARD_INFO and LMK_CHECK_VALUE pass this
    // check, so ADDITIONAL_INFO is rejected.
    super(msgHdr, HsmMessageTypes.STATUS_COMMAND_VALUE);
    if (mode != STANDARD_INFO && mode != LMK_CHECK_VALUE) {
      throw new HsmException("Invalid status command mode: " + mode);
    }
    this.modeFlag = mode;
  }

  /**
   * Parses message returned from a status request.
   *
   * @param msg The full message returned from the HSM
   * @throws HsmException Error parsing message
   */
  public HsmStatusMessage(
      byte[] msg)
    throws HsmException
  {
    super(msg);
  }

  /**
   * Override for abstract method of base class. Gets the data section of the
   * command message.
   *
   * @return data section of message
   * @throws HsmException Error assembling data hex string
   */
  protected byte[] getData()
    throws HsmException
  {
    // The mode goes out as two digits: a leading STANDARD_INFO digit and then the mode. For
    // example, the LMK check sends 0x30 0x31.
    return new byte[]{STANDARD_INFO, modeFlag};
  }

  /**
   * Method implemented to satisfy abstract parent. Sets the variables
   * according to the command sent to the HSM
   *
   * @param data data section of the HSM message
   * @throws HsmException Error when setting data
   */
  protected void setData(
      byte[] data)
    throws HsmException
  {
    // Parsing mirrors getData. It needs exactly two bytes, the first must be STANDARD_INFO and the
    // second one of the two accepted modes, and only the second byte is kept.
    if (data == null) {
      throw new HsmException("Invalid mode flag: null");
    }
    if (data.length != 2) {
      throw new HsmException("Invalid mode flag (should be 2): " + ByteArrayUtilities.stringify_nospaces(data));
    }
    if (data[0] != STANDARD_INFO
        || (data[1] != STANDARD_INFO && data[1] != LMK_CHECK_VALUE)) {
      throw new HsmException("Invalid mode flag: " + ByteArrayUtilities.stringify_nospaces(data));
    }
    this.modeFlag = data[1];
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
