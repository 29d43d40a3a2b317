package com.evvalio.hsm;

/**
 * *********************************************************************************
 * HsmTranslatePINResponse.java
 *
 * Class used to extract the translated pin and associated information from the
 * response returned from the HSM.
 *
 * *********************************************************************************
 */
public class HsmTranslatePINResponse
    extends HsmResponseMessage
{

  /**
   * Size of the translated PIN block that should be received back from the HSM.
   */
  private final static int TRANSLATED_PIN_BLOCK_SIZE = 8;
  /**
   * The translated PIN block
   */
  private byte[] translatedPinBlock;

  /**
   * Constructor. takes the command message as a parameter and separates the
   * data from the message into an object that can be more easily accessed
   * with fewer direct operations on the byte array.
   *
   * @param msg           Message received from the HSM
   * @throws HsmException Error processing message data.
   */
  public HsmTranslatePINResponse(
      byte[] msg)
    throws HsmException
  {
    super(msg);
  }

  /**
   * Override for abstract method of base class. Returns null.
   *
   * @return                  null
   * @exception HsmException  Error copying message data.
   */
  protected byte[] getResponse()
    throws HsmException
  {
    // No data section is rebuilt for this response, and the result is read through
    // getTranslatedPin.
    return null;
  }

  /**
   * Method implemented to satisfy abstract parent. Sets the variables according to the data section of the HSM's response.
   *
   * @param data is the data to use as the basis for setting variables
   * @throws HsmException the data is invalid
   */
  protected void setData(
      byte[] data)
    throws HsmException
  {
    // The data section must be exactly 8 bytes. Null or any other length throws before anything is
    // stored.
    if (data == null || TRANSLATED_PIN_BLOCK_SIZE != data.length) {
      throw new HsmException("Translated PIN block is invalid");
    }
    // The array is kept without copying, so getTranslatedPin returns this same array.
    translatedPinBlock = data;
  }

  /**
   * Returns the translated pin block
   *
   * @return the translated pin block
   */
  public byte[] getTranslatedPin()
  {
    return translatedPinBlock;
  }
}
