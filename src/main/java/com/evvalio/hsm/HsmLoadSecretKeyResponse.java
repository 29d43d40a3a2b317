package com.evvalio.hsm;

public class HsmLoadSecretKeyResponse extends HsmEmptyResponse {

  public HsmLoadSecretKeyResponse(HsmCommandMessage message, int errorCode) {
    super (message, HsmMessageTypes.LOAD_SECRET_KEY_RESPONSE_VALUE, errorCode);

  }

  /**
   * Constructor for the response message.
   * @param msg The raw byte array of response.
   * @throws HsmException If something goes horribly wrong.
   */
  public HsmLoadSecretKeyResponse(byte[] msg) throws HsmException {
    super(msg);
  }


  @Override
  public String toString() {
    return "HsmLoadSecretKeyResponse\n" +
            "Secret key stored\n";
  }

}
