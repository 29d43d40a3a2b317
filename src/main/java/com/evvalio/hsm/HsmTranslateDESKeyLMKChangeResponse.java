package com.evvalio.hsm;

/**
 * *********************************************************************************
 * HsmTranslateDESKeyLMKChangeResponse.java
 *
 * A class to extract the translated key from the HSM response to a DES key
 * LMK change command.
 *
 * *********************************************************************************
 */
public class HsmTranslateDESKeyLMKChangeResponse
    extends HsmResponseMessage
{
  /**
   * The new key (translated from the old)
   */
  byte[] newKey;

  /**
   * Constructor. takes the command message as a parameter and separates the
   * data from the message into an object that can be more easily accessed
   * with fewer direct operations on the byte array.
   *
   * @param msg Message received from the HSM
   * @throws HsmException     Error processing message data.
   */
  public HsmTranslateDESKeyLMKChangeResponse(
      byte[] msg)
    throws HsmException
  {
    super(msg);
  }

  /*************************************************************************************************************************
   * Override for abstract method of base class. Returns null.
   *
   * @return                  null
   *************************************************************************************************************************/
  protected byte[] getResponse()
  {
    // Nothing is rebuilt for this response, and callers read the result through getNewKey.
    return null;
  }

  /*************************************************************************************************************************
   * Method implemented to satisfy abstract parent. Sets the variables according to the data section of the HSM's response.
   *
   * @param data is the data to use as the basis for setting variables
   *************************************************************************************************************************/
  protected void setData(
      byte[] data)
  {
    // The whole data section is taken as the new key, with no length or null check. The array is
    // kept, not copied, so any later change to it shows through getNewKey.
    newKey = data;
  }

  /*************************************************************************************************************************
   * Returns the new key.
   * @return the new key as a byte array
   *************************************************************************************************************************/
  public byte[] getNewKey()
  {
    // Returns the stored array itself. It is null until setData has run.
    return newKey;
  }
}
