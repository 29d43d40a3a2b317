package com.evvalio.securecrypto;

import java.math.BigInteger;
import java.util.Arrays;

import com.evvalio.hsm.HsmUtilities;

/**
 * An RSA public key encoded as the DER SEQUENCE { INTEGER modulus, INTEGER exponent }, parsed
 * from a position in a larger buffer.
 */
public class DerEncodedPublicKey {

	private static final int SEQUENCE = 0x30;
	private static final int INTEGER = 0x02;

	private final byte[] publicKey;
	private final BigInteger modulus;
	private final BigInteger exponent;

	public DerEncodedPublicKey(byte[] data, int offset) throws SecureCryptoException {
		try {
			checkTag(data, offset, SEQUENCE);
			int length = 1 + HsmUtilities.getASNLength(data, offset + 1);
			if (offset + length > data.length) {
				throw new SecureCryptoException("DER public key is truncated");
			}
			publicKey = Arrays.copyOfRange(data, offset, offset + length);

			int pos = 1 + lengthOfLength(publicKey, 1);
			checkTag(publicKey, pos, INTEGER);
			int fieldLength = HsmUtilities.getASNLength(publicKey, pos + 1);
			modulus = readInteger(publicKey, pos + 1, fieldLength);
			pos += 1 + fieldLength;

			checkTag(publicKey, pos, INTEGER);
			fieldLength = HsmUtilities.getASNLength(publicKey, pos + 1);
			exponent = readInteger(publicKey, pos + 1, fieldLength);
			if (pos + 1 + fieldLength != length) {
				throw new SecureCryptoException("DER public key has an invalid length");
			}
		} catch (ArrayIndexOutOfBoundsException x) {
			throw new SecureCryptoException("DER public key is truncated");
		}
	}

	private static void checkTag(byte[] data, int pos, int tag) throws SecureCryptoException {
		if ((data[pos] & 0xFF) != tag) {
			throw new SecureCryptoException("Invalid DER public key: expected tag " + tag + " at " + pos);
		}
	}

	/** The number of length octets at pos. */
	private static int lengthOfLength(byte[] data, int pos) {
		return (data[pos] & 0x80) == 0 ? 1 : 1 + (data[pos] & 0x7F);
	}

	/** Reads the INTEGER whose length octets start at pos and span fieldLength bytes with its content. */
	private static BigInteger readInteger(byte[] data, int pos, int fieldLength) throws SecureCryptoException {
		int start = pos + lengthOfLength(data, pos);
		int end = pos + fieldLength;
		if (end > data.length || start >= end) {
			throw new SecureCryptoException("DER public key is truncated");
		}
		return new BigInteger(1, Arrays.copyOfRange(data, start, end));
	}

	/** The DER bytes of the key. */
	public byte[] getPublicKey() {
		return publicKey;
	}

	/** The number of DER bytes consumed from the buffer. */
	public int getNumBytesRead() {
		return publicKey.length;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getExponent() {
		return exponent;
	}
}
