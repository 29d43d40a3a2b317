package net.cytelin.securecrypto.ps9000;

import com.evvalio.hsm.HsmUtilities;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * Parses one field from a byte buffer: a big-endian length of lengthBytes bytes, then the value,
 * then padding so the whole field is a multiple of 8 bytes.
 */
public class Ps9000ExponentModulusEncoding {

    private final int length;
    private final byte[] value;
    private final byte[] padding;

    private final int lengthBytes;
    private final int bytesRead;

    public Ps9000ExponentModulusEncoding(final byte[] data,
                                         final int offset,
                                         final int lengthBytes,
                                         final boolean mandatoryPadding)
            throws SecureCryptoException {

        this.lengthBytes = lengthBytes;
        int pos = offset;

        // Calculate length
        int len = 0;
        // Big-endian: with lengthBytes 2 and bytes 01 00, the length is 256.
        for (int i=0; i<lengthBytes; ++i) {
            len <<= 8;
            len |= data[pos] & 0xFF;
            ++pos;
        }

        this.length = len;

        // Read value
        value = new byte[length];
        // A buffer shorter than the declared length makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(data, pos, value, 0, length);
        pos += length;

        int bytesReadSoFar = lengthBytes + length;
        // Example: lengthBytes 2 and length 128 use 130 bytes; rounded up to 136, that leaves 6
        // padding bytes. Mandatory padding holds at least the 0x80 byte, so a field that is
        // already aligned takes 8 more.
        int paddingBytes = roundUp8(bytesReadSoFar + (mandatoryPadding ? 1 : 0)) - bytesReadSoFar;
        padding = new byte[paddingBytes];
        System.arraycopy(data, pos, padding, 0, paddingBytes);

        bytesRead = bytesReadSoFar + paddingBytes;

        checkPadding(mandatoryPadding);
    }

    public int getLength() {
        return length;
    }

    public byte[] getValue() {
        return value;
    }

    public byte[] getPadding() {
        return padding;
    }

    /**
     *
     * Each {@link #Ps9000ExponentModulusEncoding} contains the bytes that make up the Exponent/Modulus TLV object,
     * but must be padded (at the end) to align to an 8-byte boundary.  This value accounts for the extra padding.
     *
     */
    public int getBytesRead() {
        return bytesRead;
    }

    /**
     * Padding must be all zero bytes, except that the first may be 0x80. Any other byte throws.
     * Empty padding passes.
     */
    private void checkPadding(final boolean mandatoryPadding)
            throws SecureCryptoException {
        boolean firstPaddingByte = true;

        for(byte b : padding) {
            boolean valid = b == 0;

            if (firstPaddingByte) {
                valid |= (b & 0xff) == 0x80;
                firstPaddingByte = false;
            }

            if (!valid) {
                throw new SecureCryptoException("Invalid padding bytes at the end of the decoded Private " +
                                                "Exponent or Modulus: " +
                                                HsmUtilities.stringify_nospaces(padding));
            }
        }
    }

    private static int roundUp8(final int val) {
        return ((val + 7) / 8) * 8;
    }
}
