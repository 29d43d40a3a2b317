/*
 * Builds the data of a signature generation command for a private key held as a ProtectedKey. The
 * first constructor turns the key's SM extension into an LMK flag for the superclass before
 * storing the key. getData then fetches the key value and hands it to getGenSigCmdData. The second
 * constructor parses a received message and keeps no key, so only instances from the first
 * constructor can build command data.
 */
package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

import org.apache.log4j.Logger;

public class RG7000HsmGenerateSignature extends HsmGenerateSignature {
  private static final Logger log = Logger.getLogger(RG7000HsmGenerateSignature.class);

  // specific flag values used in the Thales command message
  private static final int LMK_PAIR_34_35 = 99;
  private static final int LMK_PAIR_38_39 = 98;
  
  private final ProtectedKey signingKey;

  public RG7000HsmGenerateSignature(int hashID, int padModeID, byte[] msgData, ProtectedKey signingKey) throws SecureCryptoException {
    // getPrivateKeyFlag runs before the superclass constructor, so a null or unsupported key
    // throws before the object is built.
    super(getPrivateKeyFlag(signingKey), hashID, padModeID, msgData);
    this.signingKey = signingKey;
  }

  public RG7000HsmGenerateSignature(byte[] msg) throws HsmException {
    super(msg);
    signingKey = null;
  }
  
  protected byte[] getData() throws HsmException {
    byte[] signingKeyBytes;
    try {
      // The key value is read only when the data is built, and a failure becomes an HsmException
      // that carries the cause.
      signingKeyBytes = signingKey.getKeyValue();
    }
    catch (SecureCryptoException x) {
      String errMsg = "Failed to get key value from the signingKey";
      log.warn(errMsg, x);
      throw new HsmException(errMsg, x);
    }
    return getGenSigCmdData(signingKeyBytes);
  }

  /**
   * The first two SM extension bytes are the LMK pair and the variant. Only (38, 9), which maps to
   * 98, and (34, 0), which maps to 99, are accepted; for example {34, 0, ...} gives 99.
   */
  private static int getPrivateKeyFlag(ProtectedKey signingKey) throws SecureCryptoException {
    if (signingKey == null) throw new SecureCryptoException("signingKey is null");
    byte[] smExt = signingKey.getSMExtension();
    final byte lmkPair = smExt[0];
    final byte variant = smExt[1];
    int keyFlag;
    if (lmkPair == 38 && variant == 9) {
      keyFlag = LMK_PAIR_38_39;
    }
    else if (lmkPair == 34 && variant == 0) {
      keyFlag = LMK_PAIR_34_35;
    }
    else {
      throw new SecureCryptoException("Cannot generate a signature using a private key whose SM Extension is: " + ByteArrayUtilities.stringify(smExt));
    }
    return keyFlag;
  }
}
