package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

import org.apache.log4j.Logger;

/**
 * *********************************************************************************
 * HsmTranslatePINCommand.java
 *
 * Makes the TranslatePIN command to translate a PIN from one ZPK to another
 *
 * *********************************************************************************
 */
public class HsmTranslatePINCommand
    extends HsmCommandMessage
{

  private static final Logger log = Logger.getLogger(HsmTranslatePINCommand.class);


  /**
   * This fixed header is used by every instance of this command.
   */
  private final static String MSG_HDR = "TPIN";
  /**
   * Mode for operation
   */
  private final static int PIN_BLOCK_FORMAT_FIXED_AT_ZERO_MODE = 0;
  private final static int PIN_BLOCK_FORMAT_DEFINABLE_MODE = 1;
  /**
   * Values of the output encryption key flag
   */
  public final static int OUTPUT_UNDER_LMK38_39V9 = 0;
  /**
   * This value is sent as the output encryption key flag, which is written only in the definable
   * mode.
   */
  public final static int OUTPUT_UNDER_ZPK = 1;
  /**
   * Length of the mode flag
   */
  private final static int MODE_FLAG_SIZE = 1;
  /**
   * Length of ZPK
   */
  private final static int ZPK_SIZE = 32;
  /**
   * Length of the PIN block
   */
  private final static int PIN_BLOCK_SIZE = 16;
  /**
   * Length of the pin block format code
   */
  private final static int PIN_BLOCK_FORMAT_SIZE = 2;
  /**
   * Length of the account number
   */
  private final static int ACCOUNT_NUMBER_SIZE = 12;
  /**
   * Length of the encryption key flag
   */
  private final static int ENC_KEY_FLAG_SIZE = 1;
  /**
   * Mode for translate PIN command
   */
  private final int mode;
  /**
   * The old ZPK used to encipher the PIN
   */
  private final byte[] zpk;
  /**
   * The PIN block received from the host
   */
  private final byte[] pinBlock;
  /**
   * The format for the input PIN block
   */
  private final HsmPinFormat inPinBlockFormat;
  /**
   * The first 12 digits of the account number
   */
  private final String accountNumber12Digits;
  /**
   * Set if the output pin should be encrypted under LMK pair 38-39 (0) or
   * under the ZPK (1)
   */
  private final int outEncryptionKeyFlag;
  /**
   * The required format for the output PIN block; only sent in mode 1.
   */
  private final HsmPinFormat outPinBlockFormat;


  /**
   * Constructor. Always uses the pin block format definable mode.
   *
   * @param hsmType HSM type
   * @param zpk The 32B hex key length and ZPK to translate from
   * @param pinBlock The pin block to translate from
   * @param inPinBlockFormat Format of the input pin block
   * @param accountNumber12Digits The account number for the card
   * @param outEncryptionKeyFlag set whether the output is protected under the ZPK or LMK pair
   * @param outPinBlockFormat The required pin block format for the output
   * @throws HsmException if the block is an invalid length
   */
  public HsmTranslatePINCommand(
      int hsmType,
      byte[] zpk,
      byte[] pinBlock,
      HsmPinFormat inPinBlockFormat,
      String accountNumber12Digits,
      int outEncryptionKeyFlag,
      HsmPinFormat outPinBlockFormat)
    throws HsmException
  {
    // The header is always MSG_HDR, and the command code depends on the HSM type.
    super(MSG_HDR, commandCode(hsmType));

    // For the ZPK only null is rejected, so its length is used as-is when getData sizes the
    // buffer.
    if (null == zpk) {
      throw new HsmException("Invalid ZPK specified", "ZPK: 0x" + stringify(zpk));
    }
    // The PIN block must be exactly PIN_BLOCK_SIZE (16) bytes.
    if (pinBlock == null || pinBlock.length != PIN_BLOCK_SIZE) {
      throw new HsmException("Invalid Pin Block specified.  Required length=" + PIN_BLOCK_SIZE,
          "pinBlock=0x" + stringify(pinBlock));
    }
    // The mode is always the definable mode, so getData always appends the output key flag and the
    // output format.
    this.mode = PIN_BLOCK_FORMAT_DEFINABLE_MODE;

    // A missing account number becomes 12 zeros. Longer numbers are accepted and cut to their
    // first 12 characters in getData.
    if (accountNumber12Digits == null) {
      accountNumber12Digits = "000000000000"; // 12 zeros
    }
    if (accountNumber12Digits.length() < ACCOUNT_NUMBER_SIZE) {
      throw new HsmException("Account Number is too short", "Account number: " + accountNumber12Digits);
    }

    this.zpk = zpk;
    this.pinBlock = pinBlock;
    this.inPinBlockFormat = inPinBlockFormat;
    this.accountNumber12Digits = accountNumber12Digits;

    this.outEncryptionKeyFlag = outEncryptionKeyFlag;
    this.outPinBlockFormat = outPinBlockFormat;
  }


  /**
   * Override of getData for abstract parent.
   *
   * @return data as byte array
   */
  protected byte[] getData()
  {
    // With a 32-byte ZPK in definable mode the size is 1 + 32 + 16 + 2 + 12 + 1 + 2 = 66 bytes.
    byte[] data = new byte[
        MODE_FLAG_SIZE + zpk.length + PIN_BLOCK_SIZE + PIN_BLOCK_FORMAT_SIZE + ACCOUNT_NUMBER_SIZE +
        (PIN_BLOCK_FORMAT_DEFINABLE_MODE == mode ? ENC_KEY_FLAG_SIZE + PIN_BLOCK_FORMAT_SIZE : 0)];
    int pos = 0;

    // convert mode to String and copy
    writeIntegerToByteArray(mode, MODE_FLAG_SIZE, pos, data);
    pos += MODE_FLAG_SIZE;

    /* Copy ZPK */
    System.arraycopy(zpk, 0, data, pos, zpk.length);
    pos += zpk.length;

    /* Copy Pin Block and Pin Format */
    System.arraycopy(pinBlock, 0, data, pos, pinBlock.length);
    pos += pinBlock.length;

    // The input format's bytes must be PIN_BLOCK_FORMAT_SIZE long, because that is the space the
    // buffer reserves for them.
    byte[] inPBF = inPinBlockFormat.getBytes();
    System.arraycopy(inPBF, 0, data, pos, inPBF.length);
    pos += inPBF.length;

    // Copy account number
    String accountNumberFragment = accountNumber12Digits.substring(0, ACCOUNT_NUMBER_SIZE);
    byte[] accountNumberFragmentBytes = accountNumberFragment.getBytes();
    System.arraycopy(accountNumberFragmentBytes, 0, data, pos, ACCOUNT_NUMBER_SIZE);

    // No more additional information required for mode 0
    if (PIN_BLOCK_FORMAT_DEFINABLE_MODE == mode) {
      // The position only needs to advance past the account number when more fields follow it,
      // which happens only in the definable mode.
      pos += ACCOUNT_NUMBER_SIZE;

      // Encryption key flag
      writeIntegerToByteArray(outEncryptionKeyFlag, ENC_KEY_FLAG_SIZE, pos, data);
      pos += ENC_KEY_FLAG_SIZE;

      // Output pin block format
      System.arraycopy(outPinBlockFormat.getBytes(), 0, data, pos, PIN_BLOCK_FORMAT_SIZE);
    }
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
   * Returns the command code for the Translate PIN Request Message.
   *
   * @param hsmType type of HSM being used
   * @return command code
   */
  private static int commandCode(
      int hsmType)
  {
    int code = HsmMessageTypes.RG7000_TRANSLATE_PIN_COMMAND_VALUE;
    // HSM types 8000 and 250 get a different command code from every other type.
    if (hsmType == 8000 || hsmType == 250) {
      // the code is different for the RG8000 and the RG250 when it emulates an RG8000 HSM!
      code = HsmMessageTypes.RG8000_TRANSLATE_PIN_COMMAND_VALUE;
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

  private static final String hexDigits = "0123456789ABCDEF";

  /**
   * Produces uppercase hex for error messages, two characters per byte, and null gives an empty
   * string. For example, {0x1F, (byte) 0xA0} gives "1FA0".
   */
  private static String stringify(
      byte[] bytes)
  {
    if (null == bytes) {
      return "";
    }
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // Masking after the shift keeps negative bytes in the range 0..15, so they index the digit
      // table correctly.
      sb.append(hexDigits.charAt((b >> 4) & 0x0F)).append(hexDigits.charAt(b & 0x0F));
    }
    return sb.toString();
  }


}
