/*
 * Builds the payload of a B0 command that translates a TDES key's scheme. The payload is the key
 * type, then the key data in upper case, then a scheme letter chosen from the key data length. The
 * key type comes either from RefinedKeyUsage.getSmExt9000 or straight from a string. The payload
 * is built once in the constructor and returned by getData.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.RefinedKeyUsage;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class TranslateKeySchemeCmdMsg extends HsmCommandMessage {
  private static final String MSG_HEADER = "trKS";
  private static final String CMD_CODE = "B0";
  private byte[] data;

  public TranslateKeySchemeCmdMsg(final RefinedKeyUsage rku, final String keyData) throws SecureCryptoException {
    super(MSG_HEADER, CMD_CODE);
    createMessage(rku.getSmExt9000(), keyData);
  }

  public TranslateKeySchemeCmdMsg(final String thalesKeyType, final String keyData) throws SecureCryptoException {
    super(MSG_HEADER, CMD_CODE);
    createMessage(thalesKeyType, keyData);
  }

  private void createMessage(final String keyType, final String keyData) throws SecureCryptoException {
    char keyScheme;
    // 32 or 33 characters select 'U' and 49 select 'T'. For example, key type "000" with 32 hex
    // digits gives "000", the uppercased digits, then 'U'.
    if (keyData.length() == 32 || keyData.length() == 33) {
      keyScheme = 'U'; // double-length TDES key
    }
    else if (keyData.length() == 49) {
      keyScheme = 'T'; // triple-length TDES key
    }
    else {
      throw new SecureCryptoException("Cannot translate key scheme as its length is not 32, 33 or 49 hex digits: " + keyData);
    }
    
    StringBuffer buff = new StringBuffer();
    buff.append(keyType);
    buff.append(keyData.toUpperCase());
    buff.append(keyScheme);
    // getBytes uses the platform default charset.
    data = buff.toString().getBytes();
  }

  @Override
  protected byte[] getData() throws HsmException {
    return data;
  }
  
  @Override
  protected void setData(byte[] data) throws HsmException {
    // Replaces the whole payload built by createMessage.
    this.data = data;    
  }  

  @Override
  public String getStatusCodeDescription(int statusCode) {
    // Every code falls to the default and gets the shared standard error description.
    switch (statusCode) {
    default: return RG7000StandardErrorMessages.getDescription(statusCode);
    }
  }
}
