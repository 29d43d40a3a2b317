package com.evvalio.hsm;

/**
 * Parses a response whose data is a three-digit ASCII decimal length, then a 4-byte MAC, then the
 * TKCK_PK bytes.
 */
public class HsmImportMultosCAPublicKeyResponse extends HsmResponseMessage {

  // private data
  private byte[] mac;      // The MAC
  private byte[] tkck_pk;  // The TKCK_PK data following the MAC

  // private constants
  private static final int MAC_TKCK_PK_SIZE = 3;
  private static final int MAC_SIZE = 4;

  /**
   * Public constructor for the HsmImportMultosCAPublicKeyResponse.
   * @param msg The message data received from the HSM.
   * @throws HsmException if there are problems extracting the response message data.
   */
  public HsmImportMultosCAPublicKeyResponse(byte[] msg) throws HsmException {
    super(msg);
  }

  @Override
  protected byte[] getResponse() {
    return null;
  }

  @Override
  protected void setData(byte[] data) throws HsmException {
    int pos = 0;

    // extract size of MAC and TKCK_PK
    byte[] macTkckPkSize = new byte[MAC_TKCK_PK_SIZE];
    System.arraycopy(data, pos, macTkckPkSize, 0, MAC_TKCK_PK_SIZE);
    pos += MAC_TKCK_PK_SIZE;
    // Integer.parseInt throws NumberFormatException, not HsmException, if the three length bytes
    // are not decimal digits.
    int length = Integer.parseInt(new String(macTkckPkSize));
    // The declared length must cover exactly the bytes after the length field. For example, a
    // 64-byte TKCK_PK gives 3 + 4 + 64 = 71 bytes of data with "068" at the front.
    if (length == data.length - MAC_TKCK_PK_SIZE) {

      // TKCK_PK is what remains after the MAC
      tkck_pk = new byte[length - MAC_SIZE];

      // set the details
      mac = new byte[MAC_SIZE];
      System.arraycopy(data, pos, mac, 0, MAC_SIZE);
      pos += MAC_SIZE;
      System.arraycopy(data, pos, tkck_pk, 0, tkck_pk.length);
    } else {
      throw new HsmException("Invalid data length for MAC and TKCK");
    }
  }

  /**
   * Get the MAC.
   * @return the MAC
   */
  public byte[] getMAC() {
    return mac;
  }

  /**
   * Get the TKCK_PK.
   * @return The TKCK_PK
   */
  public byte[] getTKCK_PK() {
    return tkck_pk;
  }

}
