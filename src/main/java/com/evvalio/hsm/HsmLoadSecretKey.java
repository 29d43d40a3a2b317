package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

public class HsmLoadSecretKey extends HsmCommandMessage {

  // private data
  private int keyIndex; // no initializer: it would reset what setData parsed
  private byte[] secretKey;

  private static final int KEY_LENGTH_SIZE = 4;
  private static final int KEY_INDEX_SIZE = 2;
  private static final int COMMAND_SIZE = KEY_INDEX_SIZE + KEY_LENGTH_SIZE;


  /**
   *
   * @param msgHdr Message header
   * @param secretKey The secret key to be loaded.
   * @throws HsmException If the HsmCommandMessage cannot be instantiated (invalid message header for example)
   */
  public HsmLoadSecretKey(String msgHdr, byte[] secretKey) throws HsmException {
    super(msgHdr, HsmMessageTypes.LOAD_SECRET_KEY_COMMAND_VALUE);
    this.secretKey = secretKey;
  }

  public HsmLoadSecretKey(byte[] msg) throws HsmException {
    super(msg);
  }

  /**
   * Set the index to persist the secret key at.
   * @param idx Index to persist at.
   */
  public void setKeyIndex(int idx) {
    // Defaults to 0 if never set.
    this.keyIndex = idx;
  }


  @Override
  protected byte[] getData() throws HsmException {
    // Layout is a 2-digit key index, a 4-digit decimal key length, then the raw key bytes. For
    // example, index 3 and a 16-byte key give "03" "0016" followed by 16 key bytes, 22 bytes in
    // all.
    byte[] data = new byte[COMMAND_SIZE + secretKey.length];
    int pos = 0;
    byte[] len;
    int diff;
    //key index size
    len = Integer.toString(keyIndex).getBytes();
    diff = KEY_INDEX_SIZE - len.length;
    for (int i= KEY_INDEX_SIZE-1; i >= 0; i--) {
      // Right-aligns the decimal digits and pads on the left with '0'. A value with more digits
      // than the field keeps only its last digits, so index 123 is written as "23".
      data[pos+i] = (i-diff >= 0) ? len[i-diff] : (byte) '0';
    }
    pos += KEY_INDEX_SIZE;
    //key length size
    len = Integer.toString(secretKey.length).getBytes();
    diff = KEY_LENGTH_SIZE - len.length;
    for (int i= KEY_LENGTH_SIZE-1; i >= 0; i--) {
      data[pos+i] = (i-diff >= 0) ? len[i-diff] : (byte) '0';
    }
    pos += KEY_LENGTH_SIZE;
    //secret Key
    System.arraycopy(secretKey, 0, data, pos, secretKey.length);

    return data;
  }

  @Override
  protected void setData(byte[] data) throws HsmException {
    int pos = 0;
    byte[] len = new byte[KEY_INDEX_SIZE];
    //key index size
    System.arraycopy(data, pos, len, 0, KEY_INDEX_SIZE);
    pos += KEY_INDEX_SIZE;
    keyIndex = Integer.parseInt(new String(len));
    //key length size
    len = new byte[KEY_LENGTH_SIZE];
    System.arraycopy(data, pos, len, 0, KEY_LENGTH_SIZE);
    pos += KEY_LENGTH_SIZE;
    // The length field is decimal ASCII. Non-digit bytes make parseInt throw
    // NumberFormatException.
    int secretKeyLength = Integer.parseInt(new String(len));
    //secret Key
    secretKey = new byte[secretKeyLength];
    // Bytes after the declared key length are ignored. A length larger than the remaining data
    // makes arraycopy throw IndexOutOfBoundsException.
    System.arraycopy(data, pos, secretKey, 0, secretKeyLength);
  }

  @Override
  public String getStatusCodeDescription(int statusCode) {
    // No command-specific codes exist, so every status goes to the standard descriptions.
    switch(statusCode) {
      default:
        return RG7000StandardErrorMessages.getDescription(statusCode);
    }
  }

}
