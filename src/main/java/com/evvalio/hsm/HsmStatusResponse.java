package com.evvalio.hsm;

import java.io.Serializable;

/**
 * *********************************************************************************
 * HsmStatusResponse.java
 *
 * Manages the LMK Check response from the HSM for Mode 01, or the read basic
 * information for Mode 00
 *
 * *********************************************************************************
 */
public class HsmStatusResponse
    extends HsmResponseMessage
{

  // Class Constants
  /**
   * Valid listed sizes of the I/O buffer
   */
  private final static int[] VALID_BUFFER_SIZES =
  {2, 8, 16, 32};

  /**
   * Holds one parsed data section, either basic status or an LMK check value, and can hand it back
   * as bytes.
   */
  private abstract class Info implements Serializable {
    protected abstract byte[] getResponse() throws HsmException;
  }

  /**
   * Information of the status information command
   */
  private class BasicStatusInfo extends Info {
    /**
     * Size of information within a basic status
     */
    protected final static int DATA_SIZE = 17;

    /**
     * Size of information within a basic status for RG8000 Hardware
     */
    protected final static int DATA_SIZE_RG8000 = 16;
    // Specific lengths of response
    /**
     * Length of the firmware number
     */
    private final static int FIRMWARE_SIZE = 9;
    /**
     * This is the length of the DSP serial number field that follows the DSP flag.
     */
    private final static int DSP_SIZE = 4;
    /**
     * Stores the I/O buffer size (byte 0)
     */
    protected final byte bufferSize;

    /**
     * Stores the socket type (byte 1, FALSE=UDP, TRUE=TCP).
     */
    protected final boolean tcpEthernetType;

    /**
     * Stores the maximum number of sockets set up on the HSM.
     */
    protected final byte numSockets;
    /**
     * Stores the firmware number of the HSM
     */
    protected final String firmwareNumber;
    /**
     * Stores if the DSP chip is installed
     */
    protected final boolean dspFitted;
    /**
     * Stores the DSP serial number
     */
    protected final String dspNumber;

    /**
     * Sets up the information according to byte array data from the HSM. It
     * also assumes the array is of at least the length of 16 for correct
     * parsing.
     *
     * @param data byte array corresponding to protocol data from HSM
     * @throws HsmException data was invalid for the specified command
     */
    protected BasicStatusInfo(
        byte[] data)
      throws HsmException
    {
      // The layout is buffer size (1), socket type (1), socket count (0, 1 or 2 digits), firmware
      // (9), DSP flag (1) and DSP number (4), giving 16, 17 or 18 bytes.
      int pos = 0;
      //Get I/O buffer size
      bufferSize = data[pos++];
      // Get socket type
      byte ethType = data[pos++];
      // The socket type must be the digit 0 (UDP) or 1 (TCP). Anything else throws.
      if (ethType != 0x30 && ethType != 0x31) {
        throw new HsmException("Invalid ethernet type returned: " + ethType);
      }
      else {
        tcpEthernetType = ethType == 0x31;
      }
      // If it is an RG8000 then no network information is returned, set network values to 0
      if (rg8000) {
        // RG8000 data has no socket count field, which is why it is 16 bytes rather than 17.
        numSockets = 0;
      }
      else {
        // Get the maximum number of sockets (one or two digits)
        if (data.length == DATA_SIZE + 1) {
          // There are two socket digits only when the data is 18 bytes. For example, the digits
          // '1' and '2' give 1 * 10 + 2 = 12.
          int sockets = ((data[pos++]) - 0x30) * 10;
          sockets += (data[pos++]) - 0x30;
          numSockets = (byte) sockets;
        }
        else {
          // A 17-byte response carries a single digit, giving 0 to 9 sockets.
          int sockets = (data[pos++]) - 0x30;
          numSockets = (byte) sockets;
        }
      }
      byte[] fmNum = new byte[FIRMWARE_SIZE];
      // Get firmware number
      System.arraycopy(data, pos, fmNum, 0, FIRMWARE_SIZE);
      pos += FIRMWARE_SIZE;
      firmwareNumber = new String(fmNum);
      // Get dsp type
      byte dspType = data[pos++];
      // The DSP flag follows the same 0/1 digit rule as the socket type.
      if (dspType != 0x30 && dspType != 0x31) {
        throw new HsmException("Invalid dsp type");
      }
      else {
        dspFitted = dspType == 0x31;
      }
      // Get dsp firmware number
      fmNum = new byte[DSP_SIZE];
      System.arraycopy(data, pos, fmNum, 0, DSP_SIZE);
      pos += DSP_SIZE;
      dspNumber = new String(fmNum);
    }

    /**
     * Override of abstract method in base class. This method comprises the
     * data section of a basic status response.
     *
     * @return data as byte array
     * @throws HsmException data is invalid
     */
    protected byte[] getResponse()
      throws HsmException
    {
      // The data is rebuilt with no socket count for an RG8000, two digits for ten or more
      // sockets, and one digit otherwise.
      byte[] data = new byte[rg8000 ? DATA_SIZE - 1 : (numSockets > 9 ? DATA_SIZE + 1 : DATA_SIZE)];
      // Assemble data
      int pos = 0;
      data[pos++] = bufferSize;
      data[pos++] = (byte) (tcpEthernetType ? 0x31 : 0x30);
      if (numSockets > 9) data[pos++] = (byte) (numSockets / 10 + 0x30);
      if (!rg8000) data[pos++] = (byte) (numSockets % 10 + 0x30);
      byte[] fwNum = firmwareNumber.getBytes();
      System.arraycopy(fwNum, 0, data, pos, FIRMWARE_SIZE);
      pos += FIRMWARE_SIZE;
      data[pos++] = (byte) (dspFitted ? 0x31 : 0x30);
      byte[] dspNum = dspNumber.getBytes();
      System.arraycopy(dspNum, 0, data, pos, DSP_SIZE);
      pos += DSP_SIZE;
      return data;
    }

    /**
     * Builds the info status as a string.
     *
     * @return information as string
     */
    public String toString()
    {
      StringBuffer strBuff = new StringBuffer();
      strBuff.append("HsmStatusResponse\n");
      // The buffer size byte is a digit that indexes VALID_BUFFER_SIZES. For example, '2' (0x32)
      // gives 16k. Only the digits 0 to 3 have an entry.
      strBuff.append("I/O buffer size: ").append(
          VALID_BUFFER_SIZES[bufferSize - 0x30]).append("k\n");
      strBuff.append("Ethernet type: ").append(
          tcpEthernetType ? "TCP" : "UDP").append("\n");
      strBuff.append("Number of sockets: ").append(numSockets).append("\n");
      strBuff.append("Firmware number: ").append(firmwareNumber).append("\n");
      strBuff.append("DSP fitted: ");
      if (dspFitted) {
        strBuff.append("Yes\n");
        strBuff.append("DSP firmware number: ").append(dspNumber);
      }
      else {
        strBuff.append("No");
      }
      return strBuff.toString();
    }
  }

  /**
   * Information of the status information command
   */
  private class LMKCheckInfo extends Info {
    /**
     * Size of information within an LMKCheckInfo
     */
    protected final static int DATA_SIZE = 16;
    /**
     * LMK check value
     */
    protected final byte[] lmkCheckValue;

    /**
     * Sets up the information according to byte array data from the HSM.
     *
     * @param data byte array corresponding to protocol data from HSM
     * @throws HsmException data was invalid for the specified command
     */
    protected LMKCheckInfo(
        byte[] data)
      throws HsmException
    {
      // The 16 data bytes are kept as given, with no validation and no copy.
      lmkCheckValue = data;
    }

    /**
     * Override of abstract method in base class. This method comprises the
     * data section of a status message.
     *
     * @return data as byte array
     * @throws HsmException data is invalid
     */
    protected byte[] getResponse()
      throws HsmException
    {
      // Returns the same array that was parsed.
      return lmkCheckValue;
    }

    /**
     * Builds the info status as a string.
     *
     * @return information as string
     */
    public String toString()
    {
      return new String(lmkCheckValue);
    }
  }

  /**
   * Flag to determine if the HSM is RG8000 or RG7000. status message format is
   * slightly different for RG8000
   */
  private final boolean rg8000;

  /**
   * Used to store the data
   */
  private Info info;

  /**
   * Constructor.
   *
   * @param msg    Message received from the HSM
   * @param rg8000 set if the message is from an RG8000 HSM
   * @throws HsmException
   */
  public HsmStatusResponse(
      byte[] msg,
      boolean rg8000)
    throws HsmException
  {
    super(msg, false);
    // BasicStatusInfo reads this flag while parsing to decide whether a socket count is present.
    this.rg8000 = rg8000;
    if (responseData != null) {
      setData(responseData);
    }
  }

  /*************************************************************************************************************************
   * Override for abstract method of base class. Gets a section of the data within the message.
   *
   * @return                  data section of message
   * @exception HsmException  The data could not be assembled.
   *************************************************************************************************************************/
  protected byte[] getResponse()
    throws HsmException
  {
    // Delegates to whichever Info object setData created.
    return info.getResponse();
  }

  /*************************************************************************************************************************
   * Used to set the value of the data section of the message's response.
   *
   * @param data is the value to assign to the data section of the message.
   *
   * @exception HsmException  The data is of the incorrect length, or the mode
   * used is invalid.
   *************************************************************************************************************************/
  protected void setData(
      byte[] data)
    throws HsmException
  {
    // RG8000 responses are always basic status and must be exactly 16 bytes long.
    if (rg8000) { // Basic status information only
      if (data.length != BasicStatusInfo.DATA_SIZE_RG8000) {
        throw new HsmException(
            "RG8000 HSM status response data is of an invalid length (length = " + data.length + ")");
      }
      info = new BasicStatusInfo(data);
    }
    else { // status info for RG7000 or emulator
      // For other HSMs the length picks the kind of data. 16 bytes is an LMK check value, and 17
      // or 18 bytes is basic status with a one- or two-digit socket count. Any other length
      // throws.
      switch (data.length) {
        case (LMKCheckInfo.DATA_SIZE):
          // Sets up the info on the basis of LMK response data.
          info = new LMKCheckInfo(data);
          break;
        case (BasicStatusInfo.DATA_SIZE):
          // Sets up the info, using the basic status response (one or two digit socket count).
        case (BasicStatusInfo.DATA_SIZE + 1):
          info = new BasicStatusInfo(data);
          break;
        default:
          throw new HsmException(
              "HSM status response data is of an invalid length (length = " + data.length + ")");
      }
    }
  }

  /**
   * Returns the LMK Check value returned
   *
   * @return the LMK Check value
   * @throws HsmException the LMK Check value is not present.
   */
  public String getLMKCheckValue()
    throws HsmException
  {
    // Only a 16-byte response from a non-RG8000 HSM holds an LMK check value.
    if (!(info instanceof LMKCheckInfo)) {
      throw new HsmException("Status response does not hold LMK check value (mode 01)");
    }
    return info.toString();
  }

  public String toString()
  {
    // Uses the toString of whichever Info object was parsed.
    return info.toString();
  }
}
