/*
 * Static helpers for building and reading HSM message bodies. They hex-encode byte arrays
 * (uppercase with no separators, or lowercase with optional spaces) and turn pairs of hex
 * characters back into bytes. They also write and read fixed-width ASCII decimal fields and
 * measure DER length headers in a public key blob. getPKLength delegates to getASNLength, which
 * returns the header size plus the content length. The class holds no state and has a private
 * constructor, so it cannot be instantiated.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

public final class HsmUtilities {
	/**
	 * Width of the zero-padded decimal field built by convertLength; values of three digits are
	 * returned as is.
	 */
	private static final int LENGTH_SIZE = 3;
	
    /**
     * Uppercase digits indexed by nibble value 0..15.
     */
    private static final char[] HEX_CHAR_TABLE = {'0', '1', '2', '3',
        				 			              '4', '5', '6', '7',
        				 			              '8', '9', 'A', 'B',
        				 			              'C', 'D', 'E','F'};		

	private HsmUtilities() {
	}

	public static String stringify_nospaces(byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (final byte b : bytes) {
            // Masking removes sign extension, so byte 0xAB gives 171 rather than -85; 171 >>> 4 =
            // 10 gives 'A' and 171 & 0x0F = 11 gives 'B'.
            final int v = b & 0xFF;

            sb.append(HEX_CHAR_TABLE[v >>> 4]);
            sb.append(HEX_CHAR_TABLE[v & 0x0F]);
        }

        return sb.toString();		
	}

	public static byte[] convertLength(int len) throws HsmException {
		byte[] lenArray;

		// Anything above 999 cannot fit three digits and is rejected before formatting.
		if (len > 999) {
            throw new HsmException("item length too big");
		} else {
			byte[] val = String.valueOf(len).getBytes();

			if (val.length == LENGTH_SIZE) {
				lenArray = val;
			} else {
				lenArray = new byte[LENGTH_SIZE];

				lenArray[0] = '0';

				// Two digits get one leading '0' (42 becomes "042"); the else branch handles one
				// digit, so 7 becomes "007".
				if (val.length == (LENGTH_SIZE - 1)) {
					System.arraycopy(val, 0, lenArray, 1, val.length);
				} else {
					lenArray[1] = '0';
					lenArray[2] = val[0];
				}
			}
		}
		
		return lenArray;
	}

	public static int readIntegerFromByteArray(int size, int position, byte[] src) {
		byte[] temp = new byte[size];

		// Throws IndexOutOfBoundsException if position + size runs past src; non-digit bytes make
		// parseInt throw NumberFormatException, so "042" parses to 42.
		System.arraycopy(src, position, temp, 0, size);

		return Integer.parseInt(new String(temp));
	}

	//convert hex key to binary key
	public static byte[] convertHexKeyToBinaryKey(byte[] vopKey) {
		byte[] scdgKey = null;
		byte[] tByte = new byte[2];
		int f = 0;
		
		// Integer division means a trailing odd character is ignored.
		scdgKey = new byte[vopKey.length/2];
		
		for (f = 0; f < scdgKey.length; f++) {
			tByte[0] = vopKey[f * 2];
			tByte[1] = vopKey[f * 2 + 1];	
			// Each two-character pair is parsed as base 16 and narrowed, so "1F" gives 31 and "FF"
			// gives 255, stored as (byte) -1; a non-hex pair throws NumberFormatException.
			scdgKey[f] = (byte)Integer.parseInt(new String(tByte),16);
		}

		return scdgKey;
	}

	public static byte[] convertBinaryKeyToHexKey(byte[] scdgKey) {
		byte[] vopKey = null;
		
		// Only 8- or 16-byte keys are converted; any other length, or null, returns null.
		if (scdgKey != null  && (scdgKey.length == 8 || scdgKey.length == 16)) {
			vopKey = convertByteToHex(scdgKey, 0, scdgKey.length);
		}

		return vopKey;		
	}

	public static byte[] convertByteToHex(byte[] condensed, int start, int length) {
		int f = 0;
		byte[] broadened = new byte[length * 2];

		for (f = 0; f < length; f++) {
			int val = condensed[start + f] & 0xFF;

			byte[] tByte = Integer.toHexString(val).toUpperCase().getBytes();

			// toHexString drops the leading zero for values below 16, so 0x0A yields "A" and is
			// padded here to "0A".
			if (tByte.length == 2) {
				System.arraycopy(tByte, 0, broadened, f * 2, tByte.length);
			} else {
				broadened[f * 2] = '0';
				broadened[f * 2 + 1] = tByte[0];
			}
		}

		return broadened;	
	}

	public static String toHexString(byte[] data, boolean addSpace) {
		StringBuffer buff = new StringBuffer(data.length * 3);

		// Each byte widens to a sign-extended int, so the 0xFF mask below is needed to get two hex
		// digits rather than "ffffff..". With addSpace the output also ends with a trailing space.
		for (int val : data) {
			String hexStr = Integer.toHexString(val & 0xFF);
			if (hexStr.length() == 1) {
				buff.append("0");
			}
			buff.append(hexStr);

			if (addSpace) {
				buff.append(" ");
			}
		}
		
		return buff.toString();
	}

	public static int getPKLength(byte[] data) throws Exception {
		if (data.length < 8) {
			throw new Exception("PK Length must be at least 8");
		}

		// The blob must start with the DER SEQUENCE tag 0x30.
		if (data[0] != 0x30) {
			throw new Exception("First byte in PK is not 0x30");
		}

		// Example: 30 82 01 0A gives 3 + 0x010A = 269 from getASNLength, and the method returns
		// 270 once the tag byte is added.
		int sequenceLength = getASNLength(data, 1);

		if (data.length < sequenceLength+1) {
			throw new Exception("Data too short");
		}

		return sequenceLength + 1;
	}

	public static int getASNLength(byte[] data, int offset) throws SecureCryptoException {
		int retVal;

		//get the first byte
		int firstByte = data[offset] & 0x000000FF;
		// Short form: a first byte of 0x45 means 69 content bytes, and 70 is returned to count the
		// length byte itself.
		if((firstByte & 0x80) == 0) {
			// first byte holds the length itself
			retVal = firstByte + 1;
		} else {
			// Long form: the low seven bits count the length bytes that follow, and only 1 or 2
			// are accepted.
			int numExtraLenBytes = firstByte & 0x7F;
			if(numExtraLenBytes == 1) {
				//1 byte to define key length
				int len = data[offset+1] & 0x000000FF;
				// Example: 81 80 gives 2 + 128 = 130.
				retVal = 2 + len;
			} else if(numExtraLenBytes == 2) {
				//2 bytes to define key length
				int len = data[offset+1] & 0x000000FF;
				len <<= 8;
	            len += data[offset+2] & 0x000000FF;

				retVal = 3 + len;
			} else {
				// A count of 0 or of more than 2 length bytes lands here.
				throw new SecureCryptoException("Invalid ASN1 data: First byte is greater than 0x82");
			}
		}

		return retVal;
	}

	public static int bitLenToCrtLen(int bitLength) {
		int relativeDERKeyLength = 0;

		//convert the bitlength to the crtlength

		relativeDERKeyLength = bitLength + 8;

		// Integer division truncates, so 1024 gives (1032 / 128) * 8 = 64 plus 8 = 72, and 2048
		// gives 136.
		relativeDERKeyLength = (relativeDERKeyLength / 128) * 8;

		relativeDERKeyLength += 8;

	    return relativeDERKeyLength;
	}
}
