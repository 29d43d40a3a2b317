package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.SecureCryptoException;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Wire layout is the header (headerLength bytes, default 4), a two-byte command, the data, and
 * optionally the EM byte 0x19 followed by a trailer. headerLength is static, so setHeaderLength
 * changes both parsing and building for every message in the JVM.
 */
public abstract class HsmMessage implements Serializable {

  private static final Logger log = Logger.getLogger(HsmMessage.class);

  // private constants
  private static final int COMMAND_LENGTH = 2;
  private static final int DELIMITER_LENGTH = 1;
  private static final byte EM = 0x19;
  private static int headerLength = 4;

  // private final data
  private final byte[] msgHeader;
  private final byte[] command;
  private final byte[] messageTrailer;

  // hex chars
  private static final String HEX_CHARS = "0123456789ABCDEF";

  /**
   * Try to determine the message type from a sequence of bytes.
   *
   * @param msg The message received.
   * @return A two byte value representing the message type of the message received.
   * @throws HsmException if the there is a problem getting the message type
   */
  public static int getMessageType(byte[] msg) throws HsmException {
    if (msg.length < headerLength + COMMAND_LENGTH) {
      throw new HsmException("Message is too short: " + ByteArrayUtilities.stringify_nospaces(msg));
    }
    // The two bytes after the header are read high byte first. For example, 0x12 0x34 gives 0x1234
    // = 4660.
    return convert2BytesToInt(msg, headerLength);
  }

  /**
   * Try to determine the status code from a sequence of bytes.
   *
   * @param msg The message received.
   * @return The status code of the message received, parsed from two hex characters.
   * @throws HsmException if there is a problem getting the status code
   */
  public static int getStatusCode(byte[] msg) throws HsmException {
    if (msg.length < headerLength + 4) {
      throw new HsmException("Message is too short: " + ByteArrayUtilities.stringify_nospaces(msg));
    }
    // The status code is two ASCII hex characters straight after the command, so "0A" gives 10.
    // Non-hex characters make parseInt throw NumberFormatException.
    String statusCodeStr = new String(msg, headerLength + COMMAND_LENGTH, 2);
    return Integer.parseInt(statusCodeStr, 16);
  }

  /**
   * Get the corresponding HsmMessage command bytes for a two byte value represented as an int.
   *
   * @param command The 2 byte command represented as an integer. i.e. a command of value 20783 should be supplied as
   *                public int command = (int) 0x512F
   * @return The command as a 2 byte array.
   */
  public static byte[] getCommand(int command) {
    // Only the low 16 bits are kept. For example, 0x512F gives {0x51, 0x2F}, and any higher bits
    // are dropped.
    byte hiByte = (byte) (command >> 8);
    byte loByte = (byte) command;
    return new byte[]{hiByte, loByte};
  }

  /**
   * Extract the command from the message bytes and format as a byte array.
   *
   * @param msg A reference to the byte array.
   * @return The command in byte array format.
   */
  public static byte[] getCommand(byte[] msg) {
    // There is no length check here. A message shorter than headerLength + 2 throws
    // ArrayIndexOutOfBoundsException.
    return new byte[]{msg[headerLength], msg[headerLength + 1]};
  }

  /**
   * Extract the header from the message bytes.
   *
   * @param msg A reference to the byte array.
   * @return The message header as a string.
   */
  public static String getMessageHeader(byte[] msg) {
    return new String(msg, 0, headerLength);
  }

  /**
   * Extract the message data, i.e. the rest of the bytes that are passed to the HSM after the message type code.
   *
   * @param msg A reference to the byte array.
   * @return A byte array of data for the HSM.
   */
  public static byte[] getData(byte[] msg) {
    int trailerLength = 0;
    byte[] trailer = getMessageTrailerBytes(msg);
    if (trailer != null) {
      trailerLength = trailer.length + DELIMITER_LENGTH; // add in the EM for trailer
    }
    // Data is everything between the command and the EM. For example, a 20-byte message with a
    // 4-byte header and trailer "AB" gives 20 - (4 + 2 + 3) = 11 data bytes.
    int dataSize = msg.length - (headerLength + COMMAND_LENGTH + trailerLength);
    byte[] data = new byte[dataSize];
    System.arraycopy(msg, headerLength + COMMAND_LENGTH, data, 0, data.length);
    return data;
  }

  /**
   * Get the trailer message from the message bytes if present.
   *
   * @param msg A reference to the byte array.
   * @return The trailer message as a String if present or null
   */
  public static String getMessageTrailer(byte[] msg) {
    String trailerString = null;
    boolean emFound = false;
    int i = msg.length - 1;
    // Scans backwards from the end and stops at the last 0x19 found after the command. Any data
    // byte equal to 0x19 with no later EM is therefore taken as the start of a trailer.
    while ((i >= headerLength + COMMAND_LENGTH) && (!emFound)) {
      emFound = (msg[i] == EM);
      i--;
    }
    if (emFound) {
      //message trailer found
      byte[] trailer = new byte[msg.length - (i + 1 + DELIMITER_LENGTH)];
      System.arraycopy(msg, i + 1 + DELIMITER_LENGTH, trailer, 0, trailer.length);
      // trim drops leading and trailing characters up to and including space. A trailer of only
      // spaces returns "" rather than null.
      trailerString = (new String(trailer)).trim();
    }
    return trailerString;
  }

  /**
   * Get the trailer message from the message bytes if present.
   *
   * @param msg A reference to the byte array.
   * @return The trailer message if present or null
   */
  public static byte[] getMessageTrailerBytes(byte[] msg) {
    byte[] result = null;
    String trailer = getMessageTrailer(msg);
    if (trailer != null) {
      result = trailer.getBytes();
    }
    return result;
  }

  /**
   * Generate a String from a byte array as an upper case Hex string.
   *
   * @param data The bytes to convert to a String.
   * @return The resulting String in uppercase hex form.
   */
  public static String genByteString(byte[] data) {
    String hex = ByteArrayUtilities.stringify(data);
    return hex.toUpperCase();
  }

  /**
   * Constructor.
   *
   * @param messageHeader  The header of the HSM message.
   * @param command        The command for the HSM message.
   * @param messageTrailer The trailer of the HSM message.
   */
  public HsmMessage(byte[] messageHeader, byte[] command, byte[] messageTrailer) {
    this.msgHeader = messageHeader;
    this.command = command;
    this.messageTrailer = messageTrailer;
  }

  /**
   * Get the message header.
   *
   * @return The byte array of the message header.
   */
  public byte[] getMessageHeader() {
    return msgHeader;
  }

  /**
   * Get the command.
   *
   * @return The bytes array of the command
   */
  public byte[] getCommand() {
    return this.command;
  }

  /**
   * Get the command type as an integer i.e. the first two bytes.
   * @return The command type
   */
  public int getCommandValue() {
    // For example, a command of {0x51, 0x2F} gives 20783.
    return convert2BytesToInt(this.command, 0);
  }

  /**
   * Get the message trailer.
   *
   * @return The message trailer as a byte array if present or null
   */
  public byte[] getMessageTrailer() {
    return messageTrailer;
  }

  /**
   * Get the data that will follow the HsmCommand and be passed to the hardware-security-module.
   *
   * @return A byte array of data that will be included in the message sent to the hardware-security-module
   * @throws HsmException if there is a problem forming the data
   */
  protected abstract byte[] getData() throws HsmException;

  /**
   * Set the data that follows the HsmCommand word on response from hardware-security-module.
   * Must be implemented by concrete classes
   *
   * @param data The data bytes in the response from hardware-security-module
   * @throws HsmException if there is a problem setting the data
   */
  protected abstract void setData(byte[] data) throws HsmException;

  /**
   * Get the resulting message as a byte array of the message header, command and data.
   *
   * @return The bytes of the resulting message to be passed to the hardware-security-module
   * @throws HsmException if there are problems creating the message
   */
  public byte[] getMessage() throws HsmException {
    try {
      byte[] data = getData();

      if (command == null) {
        throw new HsmException("Cannot form message data incomplete");
      }
      // Ensure that message header aligns with the defined header length
      byte[] messageHeader = new byte[headerLength];
      if (msgHeader != null) {
        System.arraycopy(msgHeader, 0, messageHeader, 0, msgHeader.length);
      }

      int msgPosition = 0;
      // Total size is header + 2 + data + (1 + trailer when a trailer is set). For example, 4 + 2
      // + 10 + 1 + 3 = 20.
      byte[] hsmMessage = new byte[messageHeader.length + COMMAND_LENGTH + (data == null ? 0 : data.length)
              + (messageTrailer == null ? 0 : DELIMITER_LENGTH + messageTrailer.length)];
      // message header
      System.arraycopy(messageHeader, 0, hsmMessage, msgPosition, messageHeader.length);
      msgPosition = messageHeader.length;
      // command
      System.arraycopy(command, 0, hsmMessage, msgPosition, COMMAND_LENGTH);
      msgPosition += COMMAND_LENGTH;
      // data if present
      if (data != null) {
        System.arraycopy(data, 0, hsmMessage, msgPosition, data.length);
        msgPosition += data.length;
      }
      // trailer if present
      if (messageTrailer != null) {
        // The EM is written whenever a trailer is set, even an empty one.
        hsmMessage[msgPosition++] = EM;
        System.arraycopy(messageTrailer, 0, hsmMessage, msgPosition, messageTrailer.length);
      }
      return hsmMessage;
    } catch (ArrayIndexOutOfBoundsException x) {
      log.warn("Error converting the HSM message to a byte array", x);
      throw new HsmException(x);
    }
  }

  /**
   * Set the length of the header. Values outside 1 to 255 are ignored.
   *
   * @param hLength the header length
   */
  public static void setHeaderLength(int hLength) {
    // Out-of-range values are ignored without error, so the previous length stays in force.
    if ((hLength >= 1) && (hLength <= 255)) {
      headerLength = hLength;
    }
  }

  /**
   * Dumps the supplied byte array to a hex string.
   * @param prefix String to prefix to the hex output
   * @param data The byte array to dump to hex values
   * @return The prefix followed by the hex values, or by "null" if data is null
   */
  public static String dumpToHex(String prefix, byte[] data) {
    final StringBuilder sb = new StringBuilder();
    sb.append(prefix);
    if (data == null) {
      sb.append("null");
    } else {
      for (byte d: data) {
        // The mask keeps one nibble despite sign extension of the byte, so (byte) 0xA5 gives "A5".
        sb.append(HEX_CHARS.charAt((d >>> 4) & 0x0F));
        sb.append(HEX_CHARS.charAt(d & 0x0F));
      }
    }
    return sb.toString();
  }

  /**
   * Writes the integer value to the byte array as a string representation
   * padded so the string takes the maxSize of bytes long i.e. the value is written
   * into the supplied byte array of bytes.
   * @param value The integer value to convert
   * @param maxSize THe maximum length that the integer representation should take up in the data
   * @param position The position in the supplied byte array to start writing the values
   * @param destination The byte array to write the length and then value data to
   * @return Returns the new pointer position after writing the new data
   */
  protected static int writeIntegerToByteArray(int value, int maxSize, int position, byte[] destination) {
    return writeIntegerToByteArray(value, maxSize, position, destination, false);
  }

  /**
   * Writes the integer value to the byte array as a string representation
   * padded so the string takes the maxSize of bytes long i.e. the value is written
   * into the supplied byte array of bytes.
   * @param value The integer value to convert
   * @param maxSize THe maximum length that the integer representation should take up in the data
   * @param position The position in the supplied byte array to start writing the values
   * @param destination The byte array to write the length and then value data to
   * @param writeHex Whether the supplied value should be written in hex format to the data array
   * @return Returns the new pointer position after writing the new data
   */
  protected static int writeIntegerToByteArray(int value, int maxSize, int position, byte[] destination,
                                               boolean writeHex) {
    byte[] digits;
    if (writeHex) {
      digits = Integer.toHexString(value).getBytes();
    } else {
      digits = Integer.toString(value).getBytes();
    }
    // Pads on the left with '0' up to maxSize. Integer.toHexString gives lowercase, so 255 in hex
    // with maxSize 4 is "00ff", and a negative value gives eight hex digits. A value longer than
    // maxSize keeps only its last maxSize characters.
    int diff = maxSize - digits.length;
    for (int i = maxSize - 1; i >= 0; i--) {
      destination[position + i] = (i - diff >= 0) ? digits[i - diff] : (byte) '0';
    }
    // The caller must leave maxSize bytes free at position, or the write throws
    // ArrayIndexOutOfBoundsException.
    return position + maxSize;
  }

  /**
   * Check the length of value is exactly reqdLength.
   *
   * @param fieldName  Name of the field being tested (as known to the user).
   * @param value      Value being tested.
   * @param reqdLength The reqd length.
   * @throws SecureCryptoException if the length is not valid.
   */
  protected void checkLength(final String fieldName, final String value, final int reqdLength) throws SecureCryptoException {
    checkLength(fieldName, value, reqdLength, reqdLength);
  }

  /**
   * Check the length of value is at least minLength and at most maxLength.
   *
   * @param fieldName Name of the field being tested (as known to the user).
   * @param value     Value being tested.
   * @param minLength Minimum length
   * @param maxLength Maximum length.
   * @throws SecureCryptoException if the length is not valid.
   */
  protected void checkLength(final String fieldName, final String value, final int minLength, final int maxLength) throws SecureCryptoException {
    checkNotNull(fieldName, value);
    String errMsg, extMsg;
    // With minLength equal to maxLength the message states the exact length required. Otherwise it
    // states which bound failed.
    if ((minLength == maxLength) && (value.length() != minLength)) {
      errMsg = String.format("%s must have a length of %d but it is %d", fieldName, minLength, value.length());
      // The value itself goes only into the extended message and the debug log. The warning
      // carries just the field name and lengths.
      extMsg = fieldName + " = " + value;
      log.warn(errMsg);
      log.debug(extMsg);
      throw new SecureCryptoException(errMsg, extMsg);
    } else if (value.length() < minLength) {
      errMsg = String.format("%s is too short. Minimum allowed length is %d but it is %d", fieldName, minLength, value.length());
      extMsg = fieldName + " = " + value;
      log.warn(errMsg);
      log.debug(extMsg);
      throw new SecureCryptoException(errMsg, extMsg);
    } else if (value.length() > maxLength) {
      errMsg = String.format("%s is too long. Maximum allowed length is %d but it is: %d", fieldName, maxLength, value.length());
      extMsg = fieldName + " = " + value;
      log.warn(errMsg);
      log.debug(extMsg);
      throw new SecureCryptoException(errMsg, extMsg);
    }
  }

  /**
   * Check the length of value is exactly reqdLength.
   *
   * @param fieldName  Name of the field being tested (as known to the user).
   * @param value      Value being tested.
   * @param reqdLength The reqd length.
   * @throws SecureCryptoException if the length is not valid.
   */
  protected void checkLength(final String fieldName, final byte[] value, final int reqdLength) throws SecureCryptoException {
    checkLength(fieldName, value, reqdLength, reqdLength);
  }

  /**
   * Check the length of value is at least minLength and at most maxLength.
   *
   * @param fieldName Name of the field being tested (as known to the user).
   * @param value     Value being tested.
   * @param minLength Minimum length
   * @param maxLength Maximum length.
   * @throws SecureCryptoException if the length is not valid.
   */
  protected void checkLength(final String fieldName, final byte[] value, final int minLength, final int maxLength) throws SecureCryptoException {
    checkNotNull(fieldName, value);
    String errMsg, extMsg;
    if ((minLength == maxLength) && (value.length != minLength)) {
      errMsg = String.format("%s must have a length of %d but it is %d", fieldName, minLength, value.length);
      extMsg = fieldName + " = " + ByteArrayUtilities.stringify_nospaces(value);
      log.warn(errMsg);
      log.debug(extMsg);
      throw new SecureCryptoException(errMsg, extMsg);
    } else if (value.length < minLength) {
      errMsg = String.format("%s is too short. Minimum allowed length is %d but it is %d", fieldName, minLength, value.length);
      extMsg = fieldName + " = " + ByteArrayUtilities.stringify_nospaces(value);
      log.warn(errMsg);
      log.debug(extMsg);
      throw new SecureCryptoException(errMsg, extMsg);
    } else if (value.length > maxLength) {
      errMsg = String.format("%s is too long. Maximum allowed length is %d but it is %d", fieldName, maxLength, value.length);
      extMsg = fieldName + " = " + ByteArrayUtilities.stringify_nospaces(value);
      log.warn(errMsg);
      log.debug(extMsg);
      throw new SecureCryptoException(errMsg, extMsg);
    }
  }

  /**
   * Check the value contains only chars in the allowedChars string.
   * Note: should be good enough for reasonable length strings but not performance-wise for very long strings with many allowed chars.
   *
   * @param fieldName The name of the field being tested (as known to the user).
   * @param value     The value being tested.
   * @param allowedChars The allowed characters as a String.
   * @throws SecureCryptoException if the value contains any characters that are not in the allowedChars String.
   */
  protected void checkChars(final String fieldName, final String allowedChars, final String value) throws SecureCryptoException {
    checkNotNull(fieldName, value);
    for (char c : value.toCharArray()) {
      // Matching is case-sensitive, so checkHex accepts only uppercase A to F. An empty value
      // passes.
      if (allowedChars.indexOf(c) < 0) {
        String errMsg = fieldName + " contains invalid characters";
        String extMsg = fieldName + " = " + value;
        log.warn(errMsg);
        log.debug(extMsg);
        throw new SecureCryptoException(errMsg, extMsg);
      }
    }
  }

  /**
   * Check the value contains only (valid) hex characters.
   *
   * @param fieldName The name of the field being tested (as known to the user)
   * @param value     The value being tested.
   * @throws SecureCryptoException if the value does not contain all hex characters
   */
  protected void checkHex(final String fieldName, final String value) throws SecureCryptoException {
    checkChars(fieldName, HEX_CHARS, value);
  }

  /**
   * Check the value contains only (valid) numeric characters.
   *
   * @param fieldName The name of the field being tested (as known to the user).
   * @param value     The value being tested.
   * @throws SecureCryptoException if the value does not contain all numeric characters
   */
  protected void checkNumeric(final String fieldName, final String value) throws SecureCryptoException {
    checkChars(fieldName, "0123456789", value);
  }

  /**
   * Check that once an 'F' padding character appears, only 'F' characters follow.
   *
   * @param fieldName field name of the value
   * @param value     value being tested
   * @throws SecureCryptoException if a non-'F' character follows the padding
   */
  protected void checkNumericFPadding(final String fieldName, final String value) throws SecureCryptoException {
    checkNotNull(fieldName, value);
    // Uppercasing makes 'f' count as padding too. Only the part after the first F is checked, so
    // "1234FF" passes and "12F3" fails.
    String str = value.toUpperCase();
    String errMsg;
    boolean readingPadding = false;
    for (char c : str.toCharArray()) {
      if (readingPadding && (c != 'F')) {
        errMsg = String.format("%s contains an invalid 'F' digit which is not padding: %s", fieldName, str);
        log.warn(errMsg);
        throw new SecureCryptoException(errMsg);
      } else if (!readingPadding && (c == 'F')) {
        readingPadding = true;
      }
    }
  }

  /**
   * Check the value contains only (valid) bcd values.
   *
   * @param fieldName the field name
   * @param value the value being checked
   * @throws SecureCryptoException if the value is not a bcd
   */
  protected void checkBcd(final String fieldName, final byte[] value) throws SecureCryptoException {
    checkNotNull(fieldName, value);
    String hex = ByteArrayUtilities.stringify_nospaces(value);
    // Every character of the rendered bytes must be 0 to 9. For example, bytes 0x12 0x34 pass and
    // 0x1A fails.
    for (char c : hex.toCharArray()) {
      if (c < '0' || c > '9') {
        String errMsg = fieldName + " is not a BCD value";
        String extMsg = fieldName + " = " + hex;
        log.warn(errMsg);
        log.debug(extMsg);
        throw new SecureCryptoException(errMsg, extMsg);
      }
    }
  }

  /**
   * Check the object is not null.
   *
   * @param fieldName The name of the field being tested (as known to the user).
   * @param value     The field being tested.
   * @throws SecureCryptoException if value is null
   */
  protected void checkNotNull(final String fieldName, final Object value) throws SecureCryptoException {
    if (value == null) {
      // Unlike the other checks, this one throws without logging.
      throw new SecureCryptoException(fieldName + " is null");
    }
  }

  /**
   * Check the value is between minVal and maxVal inclusive.
   * If minVal = maxVal just check the value equals minVal.
   *
   * @param fieldName The name of the field being tested (as known to the user).
   * @param value     The value being tested.
   * @param minVal    The lowest value.
   * @param maxVal    The highest value.
   * @throws SecureCryptoException if value is not in range
   */
  protected void checkValue(final String fieldName, final long value, final long minVal, final long maxVal) throws SecureCryptoException {
    String errMsg;
    // When minVal equals maxVal the message names the single required value rather than a range.
    if ((minVal == maxVal) && (value != minVal)) {
      errMsg = String.format("%s must be %d but it is %d", fieldName, minVal, value);
      log.warn(errMsg);
      throw new SecureCryptoException(errMsg);
    } else if ((value < minVal) || (value > maxVal)) {
      errMsg = String.format("%s must be between %d and %d but it is %d", fieldName, minVal, maxVal, value);
      log.warn(errMsg);
      throw new SecureCryptoException(errMsg);
    } else if (value > maxVal) {
      errMsg = String.format("%s must be at most %d but it is %d", fieldName, maxVal, value);
      log.warn(errMsg);
      throw new SecureCryptoException(errMsg);
    }
  }

  /**
   * Convert the 2 bytes of the byte array starting from the offset into an integer.
   * @param bytes The bytes to convert
   * @param offset The start of the two bytes to convert
   * @return The integer formed from the two bytes, high byte first
   */
  private static int convert2BytesToInt(byte[] bytes, int offset) {
    // Masking with 255 undoes sign extension, so byte 0x9A counts as 154 rather than -102.
    int hiByte = (bytes[offset] & 255);
    int loByte = (bytes[offset + 1] & 255);
    return (hiByte << 8) | loByte;
  }
}
