package com.evvalio.hsm;

public class HsmLoadSecretKeyResponse extends HsmEmptyResponse {

  public HsmLoadSecretKeyResponse(HsmCommandMessage message, int errorCode) {
    // Response code 17740 is one more than the load command's 17739.
    super (message, 17740, errorCode);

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
