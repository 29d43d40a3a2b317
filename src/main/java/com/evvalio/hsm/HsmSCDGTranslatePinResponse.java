package com.evvalio.hsm;

/**
 * *********************************************************************************
 * HsmSCDGTranslatePinResponse.java
 *
 * Manages the SCDG response to translation of pin.
 *
 * *********************************************************************************
 */
public class HsmSCDGTranslatePinResponse
    extends HsmTranslatePintoLMKResponse
{

  /**
   * Constructor.
   *
   * @param msg Message received from the HSM
   * @throws HsmException
   */
  public HsmSCDGTranslatePinResponse(
      byte[] msg)
    throws HsmException
  {
    // All parsing is inherited from HsmTranslatePintoLMKResponse. This class only changes the
    // reported ID.
    super(msg);
    //Nothing else needs to be done.
  }

  /**
   * Returns the description of the response class
   *
   * @return description of the response class
   */
  String getResponseID()
  {
    // This string is returned as-is as the response ID.
    return "HsmSCDGTranslatePinResponse";
  }
}
