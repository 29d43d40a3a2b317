package com.evvalio.hsm;

public class HsmManagementData {
  private static byte KEY_TYPE = 0x01;
  private static int DATE_SIZE = 4;
  private static int PUB_KEY_INDEX_SIZE = 3;
  private byte[] genDate;
  private byte[] publicKeyIndex;

  /**
   * Creates a new HsmManagementData object from a byte array.
   *
   * @param data the byte array
   * @throws HsmManagementException if the byte array data does not conform
   */
  public HsmManagementData(byte[] data) throws HsmManagementException {
    int pos = 0;
    // The key type byte is checked before the size, so a wrong first byte is reported even when
    // the size is also wrong. An empty array has no key type.
    if (data.length == 0 || data[pos] != KEY_TYPE) {
      throw new HsmManagementException("Management data: Invalid key type");
    }
    if (data.length != length()) {
      throw new HsmManagementException("Management data: Invalid data size");
    }
    pos++;
    genDate = new byte[DATE_SIZE];
    System.arraycopy(data, pos, genDate, 0, DATE_SIZE);

    pos += DATE_SIZE;
    publicKeyIndex = new byte[PUB_KEY_INDEX_SIZE];
    System.arraycopy(data, pos, publicKeyIndex, 0, PUB_KEY_INDEX_SIZE);
  }

  public HsmManagementData(byte[] date, byte[] pkIndex) throws HsmManagementException {
    if ((date.length == DATE_SIZE) && (pkIndex.length == PUB_KEY_INDEX_SIZE)) {
      // The caller's arrays are kept, not copied, so later changes to them show up in getBytes.
      genDate = date;
      publicKeyIndex = pkIndex;
    } else {
      throw new HsmManagementException("Invalid data specified");
    }
  }

  /**
   * Gets the length of the data.
   *
   * @return the length of the data
   */
  public static int length() {
    // One key type byte, plus 4 date bytes, plus 3 index bytes, gives 8.
    return DATE_SIZE + PUB_KEY_INDEX_SIZE + 1;
  }

  /**
   * Get the byte array of the data.
   *
   * @return the byte array of the data
   */
  public byte[] getBytes() {
    byte[] data = new byte[length()];
    int pos = 0;
    data[pos] = KEY_TYPE;
    pos++;
    System.arraycopy(genDate, 0, data, pos, DATE_SIZE);
    pos += DATE_SIZE;
    System.arraycopy(publicKeyIndex, 0, data, pos, PUB_KEY_INDEX_SIZE);

    return data;
  }
}
