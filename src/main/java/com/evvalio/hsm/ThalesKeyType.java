package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

/*
 *  Class representing the Key Type of a Thales key (used to pass to the HSM to 
 *  encrypt, decrypt, etc that key).
 *  
 *  The key type built from an LMK pair and variant consists of the variant digit
 *  followed by the two character code of the LMK pair.
 */
public class ThalesKeyType {
  private final String keyType;
  /**
   * Stored as given, without validation.
   */
  public ThalesKeyType(final String keyType) {
    this.keyType = keyType;
  }
  
  /**
   * Only the even LMK pairs 4, 6 and 14 to 38 are mapped, and the variant must be 0 to 9. Pair 38
   * with variant 9 gives "90E"; pair 34 with variant 0 gives "00C".
   */
  public ThalesKeyType(final byte lmkPair, final byte variant) throws SecureCryptoException {
    String lmkStr;
    switch (lmkPair) {
    case 4 : lmkStr = "00"; break;
    case 6 : lmkStr = "01"; break;
    case 14: lmkStr = "02"; break;
    case 16: lmkStr = "03"; break;
    case 18: lmkStr = "04"; break;
    case 20: lmkStr = "05"; break;
    case 22: lmkStr = "06"; break;
    case 24: lmkStr = "07"; break;
    case 26: lmkStr = "08"; break;
    case 28: lmkStr = "09"; break;
    case 30: lmkStr = "0A"; break;
    case 32: lmkStr = "0B"; break;
    case 34: lmkStr = "0C"; break;
    case 36: lmkStr = "0D"; break;
    case 38: lmkStr = "0E"; break;
    default: throw new SecureCryptoException("Invalid LMK pair: " + lmkPair);
    }
    if (variant >= 0 && variant <= 9) {
      // byte plus String concatenates the variant as a single decimal digit.
      this.keyType=variant+lmkStr;
    }
    else {
      throw new SecureCryptoException("Invalid variant: " + variant);
    }
  }

  public String getKeyType() {
    return keyType;
  }
}
