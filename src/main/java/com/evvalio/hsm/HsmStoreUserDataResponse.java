package com.evvalio.hsm;

/**
 * Response to the store user data command
 */
public class HsmStoreUserDataResponse
    extends HsmEmptyResponse
{

  /**
   * Constructor built from the request message.
   *
   * @param message   the request message for the associated call
   * @param errorCode the error code
   */
  public HsmStoreUserDataResponse(
      HsmCommandMessage message,
      int errorCode)
  {
    // Builds the response locally from the request, using the fixed response code and the given
    // error code instead of data from the HSM.
    super(message, HsmMessageTypes.LOAD_DATA_RESPONSE_VALUE, errorCode);
  }

  /**
   * Constructor that parses the message received from the HSM.
   *
   * @param msg           Message received from the HSM
   * @throws HsmException could not interpret the message data
   */
  public HsmStoreUserDataResponse(
      byte[] msg)
    throws HsmException
  {
    super(msg);
  }

  /**
   * Returns a string description of the response representing the object
   *
   * @return description as a string
   */
  public String toString()
  {
    // This is fixed text and carries no data from the response.
    return "HsmStoreUserDataResponse\nUser data stored\n";
  }
}
