/*
 * Parses the response to the key scheme translation command. The constructor rejects a nonzero HSM
 * error code and payloads shorter than 33 bytes, then reads a ThalesKey from offset 0. The payload
 * is assigned only in setData, so it must be set there during the superclass constructor for these
 * checks to see it.
 */
package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import org.apache.log4j.Logger;

public class TranslateKeySchemeRspMsg  extends HsmResponseMessage {
  private static final Logger log = Logger.getLogger(TranslateKeySchemeRspMsg.class);
  
  private byte[] data;
  private final ThalesKey keyUnderLmk;

  public TranslateKeySchemeRspMsg(byte[] msg) throws HsmException {
    super(msg);
    // The error code is checked before the payload is read, so an error response never reaches
    // ThalesKey parsing.
    if (getErrorCodeValue() != 0) {
      throw new HsmException("HSM Error code: " + getErrorCodeValue());
    }
    // Needs at least 32 key characters plus one more byte before ThalesKey parses from offset 0.
    if (data.length < 32 + 1) {
      throw new HsmException("Response message data too small: " + ByteArrayUtilities.stringify_nospaces(data));
    }
    try {
      keyUnderLmk = new ThalesKey(data,0);
    }
    catch (SecureCryptoException x) {
      log.warn("Failed to extract a key from the HSM response",x);
      // The SecureCryptoException is kept as the cause of the thrown HsmException.
      throw new HsmException("Failed to extract a key from the HSM response",x);
    }
  }
  
  /**
   * Only returns the key parsed in the constructor, despite the declared exception.
   */
  public ThalesKey getKeyUnderLmk() throws SecureCryptoException {
    return keyUnderLmk;
  }
  
  @Override
  public byte[] getResponse() throws HsmException {
    return data;
  }

  @Override
  protected void setData(byte[] data) throws HsmException {
    if (log.isTraceEnabled()) {
      log.trace("set data="+ByteArrayUtilities.stringify(data));
    }
    this.data = data;    
  }

}
