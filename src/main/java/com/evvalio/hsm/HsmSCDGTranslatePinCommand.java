package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * *********************************************************************************
 * HsmSCDGTranslatePinCommand.java
 *
 * Makes the SCDG for translation of pin.
 *
 * *********************************************************************************
 */
public class HsmSCDGTranslatePinCommand
    extends HsmCommandMessage
{

  // Class Constants
  /**
   * Modes for SCDG translation.
   */
  public static final int SCDG_TRANSLATE_MODE_0 = 0;
  /**
   * The constructor accepts only these two modes and rejects any value outside 0..1.
   */
  public static final int SCDG_TRANSLATE_MODE_1 = 1;
  /**
   * MasterCard Pin block format definition
   */
  private static final int MASTERCARD_PIN_BLOCK_FORMAT = 35;

  /**
   * Length of the mode flag
   */
  private static final int MODE_FLAG_LENGTH = 1;
  /**
   * Length of ZPK
   */
  private static final int ZPK_LENGTH = 32;
  /**
   * Length of the PIN block
   */
  private static final int PIN_BLOCK_LENGTH = 16;
  /**
   * Length of the pin block format code
   */
  private static final int PIN_BLOCK_FORMAT_LENGTH = 2;
  /**
   * Length of the account number
   */
  private static final int ACCOUNT_NUMBER_LENGTH = 12;
  /**
   * Message length (without header).
   */
  private static final int MESSAGE_LENGTH =
      MODE_FLAG_LENGTH + ZPK_LENGTH + PIN_BLOCK_LENGTH + PIN_BLOCK_FORMAT_LENGTH
      + ACCOUNT_NUMBER_LENGTH;
  // Class Members
  /**
   * Mode for SCDG
   */
  private int mode;
  /**
   * ZPK for translation
   */
  private byte[] zpk;
  /**
   * Pin block to be translated
   */
  private byte[] pinBlock;
  /**
   * Pin Format for SCDG pin translation
   */
  private HsmPinFormat pinFormat;
  /**
   * Account number to be used for translation
   */
  private byte[] accountNumber;

  /**
   * Constructor that checks some details, configures actual data
   *
   * @param hsmType                HSM Type
   * @param msgHdr                 Message Header
   * @param mode                   The mode for SCDG translation
   * @param zpk                    The zpk for translation
   * @param pinBlock               ATM pin block
   * @param pinFormat              the format of the SCDG pin
   * @param accountNumber          the account number to be used for pin
   *                               translation
   * @throws HsmException
   */
  public HsmSCDGTranslatePinCommand(
      int hsmType,
      String msgHdr,
      int mode,
      byte[] zpk,
      byte[] pinBlock,
      HsmPinFormat pinFormat,
      byte[] accountNumber)
    throws HsmException
  {
    // The command code depends on the HSM type (see commandCode). The message header is passed
    // through unchanged.
    super(msgHdr, commandCode(hsmType));
    // Check values
    if (mode < SCDG_TRANSLATE_MODE_0 || mode > SCDG_TRANSLATE_MODE_1) {
      throw new HsmException("Invalid mode");
    }
    // The ZPK must be exactly 32 bytes and the PIN block exactly 16, because getData copies them
    // into a fixed 63-byte buffer.
    if (zpk == null || zpk.length != ZPK_LENGTH) {
      throw new HsmException("Invalid ZPK");
    }
    if (pinBlock == null || pinBlock.length != PIN_BLOCK_LENGTH) {
      throw new HsmException("Invalid pin block");
    }
    if (accountNumber == null) {
      // A missing account number becomes 16 zero digits, which the trimming below cuts to the
      // rightmost 12.
      accountNumber = "0000000000000000".getBytes();
    }
    if (accountNumber.length < ACCOUNT_NUMBER_LENGTH) {
      throw new HsmException("Invalid account number");
    }
    // A longer number keeps its rightmost 12 digits: 1234567890123456 gives 567890123456. A number
    // of exactly 12 digits is stored as the caller's array, without a copy.
    if (accountNumber.length > ACCOUNT_NUMBER_LENGTH) {
      // keep the rightmost digits of the account number
      this.accountNumber = new byte[ACCOUNT_NUMBER_LENGTH];
      System.arraycopy(accountNumber,
          accountNumber.length - ACCOUNT_NUMBER_LENGTH, this.accountNumber, 0,
          ACCOUNT_NUMBER_LENGTH);
    }
    else {
      this.accountNumber = accountNumber;
    }
    // Configure data
    this.mode = mode;
    this.zpk = zpk;
    this.pinBlock = pinBlock;
    // pinFormat is not checked here, and getData reads its first two bytes.
    this.pinFormat = pinFormat;

  }

  /**
   * Override of abstract method in base class. This method comprises the
   * command data section.
   *
   * @return data as byte array
   */
  protected byte[] getData()
  {
    int pos = 0;
    // The layout is mode (1) + ZPK (32) + PIN block (16) + format (2) + account (12), which is 63
    // bytes.
    byte[] data = new byte[MESSAGE_LENGTH];
    // Convert mode to String and copy
    writeIntegerToByteArray(mode, MODE_FLAG_LENGTH, pos, data);
    pos += MODE_FLAG_LENGTH;
    // Copy ZPK
    System.arraycopy(zpk, 0, data, pos, zpk.length);
    pos += zpk.length;
    //Copy Pin Block and Pin Format
    System.arraycopy(pinBlock, 0, data, pos, pinBlock.length);
    pos += pinBlock.length;
    // Only the first PIN_BLOCK_FORMAT_LENGTH bytes of the format are sent.
    System.arraycopy(pinFormat.getBytes(), 0, data, pos,
        PIN_BLOCK_FORMAT_LENGTH);
    pos += PIN_BLOCK_FORMAT_LENGTH;
    //Copy Account number

    System.arraycopy(accountNumber, 0, data, pos, ACCOUNT_NUMBER_LENGTH);
    return data;
  }

  /**
   * Method implemented to satisfy abstract parent. Sets the variables
   * according to the command sent to the HSM
   *
   * @param data is the data to use as the basis for setting variables
   */
  protected void setData(
      byte[] data)
  {
    //Should never be called for this command
  }

  /**
   * Returns the command code for the Secure Crypto Translate Pin to ZPK
   * Command.
   *
   * @param hsmType type of HSM being used
   * @return command code
   */
  private static int commandCode(
      int hsmType)
  {
    int code = HsmMessageTypes.RG7000_SCDG_TRANSLATE_PIN_COMMAND_VALUE;
    // HSM types 8000 and 250 get a different command code from every other type.
    if (hsmType == 8000 || hsmType == 250) {
      // the code is different for the RG8000 and the RG250 when it emulates an RG8000 HSM!
      code = HsmMessageTypes.RG8000_SCDG_TRANSLATE_PIN_COMMAND_VALUE;
    }
    return code;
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
