package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * *********************************************************************************
 * HsmTranslateDESKeyLMKChangeCommand.java
 *
 * This command was created for the purpose for translating DES keys protected
 * under an old LMK to keys protected under the new LMK. The command is not a
 * general purpose key translation method.
 *
 * *********************************************************************************
 */
public class HsmTranslateDESKeyLMKChangeCommand
    extends HsmCommandMessage
{

  /**
   * The LMK pair number required for the command
   */
  private byte keyType;
  /**
   * The variant of the LMK to use (needs to be a value between 1 and 9)
   */
  private int keyVariant;
  /**
   * The key to translate (as byte array)
   */
  private byte[] oldKey;
  /**
   * This value identifies the LMK pair in the RG7000 that holds the key(s) the
   * old key was encrypted with
   */
  public static final byte LMK_PAIR_38_39 = 0x00;
  /**
   * keyType must be one of these pair values, 0x00 to 0x08. The constructor rejects any other
   * value.
   */
  public static final byte LMK_PAIR_30_31 = 0x01;
  public static final byte LMK_PAIR_26_27 = 0x02;
  public static final byte LMK_PAIR_14_15 = 0x03;
  public static final byte LMK_PAIR_16_17 = 0x04;
  public static final byte LMK_PAIR_18_19 = 0x05;
  public static final byte LMK_PAIR_20_21 = 0x06;
  public static final byte LMK_PAIR_22_23 = 0x07;
  public static final byte LMK_PAIR_28_29 = 0x08;
  /** Values used in the load */
  private final static byte SINGLE_DES_KEY = 0x00;
  /**
   * This flag is sent after the key type to tell a 16-byte key from a 32-byte key.
   */
  private final static byte DOUBLE_DES_KEY = 0x01;

  // Class Constants
  /**
   * Length of the key type (under LMK used)
   */
  private static final int KEY_TYPE_LENGTH = 1;
  /**
   * Length of the specified key length identifier (for old key)
   */
  private static final int KEY_LENGTH_LENGTH = 1;
  /**
   * Length of the key variant (only valid to 9 with the RG7000)
   */
  private static final int KEY_VARIANT_LENGTH = 1;

  /**
   * Constructor for a ATM LMK change (Single or double-length DES key). The
   * old key is encoded under a pre-defined LMK pair, specified by
   * keyType.
   *
   * @param msgHdr     the header for the message
   * @param keyType    specifies the LMK pair used for encoding the key to be translated
   * @param keyVariant the variant used for the old key
   * @param oldKey     the old key (as a byte array) to translate
   * @throws HsmException Error in creating the message
   */
  public HsmTranslateDESKeyLMKChangeCommand(
      String msgHdr,
      byte keyType,
      int keyVariant,
      byte[] oldKey)
    throws HsmException
  {
    super(msgHdr, HsmMessageTypes.VOP_TRANSLATE_DES_LMK_CHANGE_COMMAND_VALUE);
    // Check values
    if (keyType < 0x00 || keyType > 0x08) {
      throw new HsmException("Invalid key type");
    }
    // The variant must be 1 to 9 so that it fits the one-position variant field.
    if (keyVariant < 1 || keyVariant > 9) {
      throw new HsmException("Invalid key variant");
    }
    // Only 16-byte or 32-byte keys are accepted, matching the single and double length flags.
    if (oldKey == null || (oldKey.length != 16 && oldKey.length != 32)) {
      throw new HsmException("Invalid old key");
    }
    // Configure class data
    this.keyType = keyType;
    this.keyVariant = keyVariant;
    this.oldKey = oldKey;
  }

  /**
   * Override of abstract method in base class. This method comprises the
   * command data section.  It overrides the method from the base class.
   *
   * @return data as byte array
   */
  protected byte[] getData()
  {
    int pos = 0;
    // The layout is key type (1) + length flag (1) + variant (1) + key, so 19 bytes for a 16-byte
    // key and 35 bytes for a 32-byte key.
    byte[] data = new byte[KEY_TYPE_LENGTH + KEY_LENGTH_LENGTH + KEY_VARIANT_LENGTH + oldKey.length];
    // Encryption Type
    data[pos++] = keyType;
    // Length of old key
    data[pos++] = (oldKey.length == 16 ? SINGLE_DES_KEY : DOUBLE_DES_KEY);
    // Key variant
    pos = writeIntegerToByteArray(keyVariant, KEY_VARIANT_LENGTH, pos, data);
    // The key bytes follow the variant directly, with no padding.
    System.arraycopy(oldKey, 0, data, pos, oldKey.length);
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
