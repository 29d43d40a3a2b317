/*
 * Tests ThalesKey text parsing and DerEncodedPublicKey parsing using random key material from a
 * Random with a fixed seed. The ThalesKey cases cover each scheme prefix with its expected size
 * and type, extra text after a key, keys read back to back at offsets in a reply, malformed text,
 * and building a key from a raw value plus an SM extension. The DER cases build RSA public keys by
 * hand with the three DER length forms and embed them in a larger buffer.
 */
package com.evvalio.securecrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import com.evvalio.hsm.HsmUtilities;

public class SecureCryptoTypesTest {

	/**
	 * A fixed seed of 7 makes every generated key the same from run to run.
	 */
	private static final Random RANDOM = new Random(7);

	/**
	 * Returns 2*bytes uppercase-free hex characters with no spaces, for example 16 characters for
	 * 8 bytes.
	 */
	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return HsmUtilities.stringify_nospaces(b);
	}

	@Test
	public void thalesKeyParsesEachSchemeAndLengthAndStopsAfterTheKey() throws Exception {
		// Each row holds the prefix, the expected key type and the key length in bytes. An empty
		// prefix must still report type Z for a bare 16-character single-length key.
		String[][] cases = { { "", "Z", "8" }, { "Z", "Z", "8" }, { "U", "U", "16" }, { "X", "X", "16" },
				{ "T", "T", "24" }, { "Y", "Y", "24" } };
		for (String[] c : cases) {
			int bytes = Integer.parseInt(c[2]);
			String key = c[0] + hex(bytes);
			// The appended "A1B2C3" checks that parsing stops at the key's end, so getCharsRead
			// must equal only the key text length, for example 33 for a U key.
			ThalesKey parsed = new ThalesKey(key + "A1B2C3");
			assertEquals(key, parsed.getKey());
			assertEquals(key.length(), parsed.getCharsRead());
			assertEquals(bytes * 8, parsed.getKeySize());
			assertEquals(c[1], parsed.getKeyType());
		}
		// keys back to back in a reply, each parsed at the end of the one before
		String first = "U" + hex(16), second = "T" + hex(24);
		// The reply starts with two characters before the first key, so parsing begins at offset
		// 2. The second key starts right after the first, at 2 + 33 = 35.
		byte[] reply = ("00" + first + second).getBytes();
		ThalesKey a = new ThalesKey(reply, 2);
		ThalesKey b = new ThalesKey(reply, 2 + a.getKey().length());
		assertEquals(first, a.getKey());
		assertEquals(second, b.getKey());
	}

	@Test
	public void thalesKeyRejectsMalformedText() {
		// The cases are a non-hex last character, a U key one character short (31 hex characters),
		// 14 hex characters with no prefix, the unknown prefix Q, and empty text.
		String[] bad = { "U" + hex(15) + "0G", "U" + hex(15) + "0", hex(7), "Q" + hex(8), "" };
		for (String text : bad) {
			try {
				new ThalesKey(text);
				fail("accepted " + text);
			} catch (SecureCryptoException expected) {
			}
		}
	}

	@Test
	public void thalesKeyFromValueTakesTheSchemePrefixOfTheSmExtension() throws Exception {
		byte[] single = new byte[8], triple = new byte[24];
		RANDOM.nextBytes(single);
		RANDOM.nextBytes(triple);
		// The scheme comes from the last character of the SM extension: "00AT" gives a T-prefixed
		// key of 192 bits, and "003Z" gives key text with no prefix.
		ThalesKey t = new ThalesKey(triple, "00AT".getBytes());
		assertEquals("T" + HsmUtilities.stringify_nospaces(triple), t.getKey());
		assertEquals(192, t.getKeySize());
		assertEquals(HsmUtilities.stringify_nospaces(single), new ThalesKey(single, "003Z".getBytes()).getKey());
	}

	/**
	 * Writes the tag and then a DER length. Short form is used below 128, 0x81 plus one byte up to
	 * 255, and 0x82 plus two bytes above that. For example, 270 becomes 0x82 0x01 0x0E. write(int)
	 * keeps only the low 8 bits, so this form holds only below 65536.
	 */
	private static byte[] der(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int n = content.length;
		if (n > 255) {
			out.write(0x82);
			out.write(n >> 8);
		} else if (n > 127) {
			out.write(0x81);
		}
		out.write(n);
		out.writeBytes(content);
		return out.toByteArray();
	}

	/**
	 * Builds a SEQUENCE of two INTEGERs, the modulus and then the exponent. BigInteger.toByteArray
	 * keeps the sign byte, so a modulus with its top bit set gains a leading zero, as DER
	 * requires.
	 */
	private static byte[] derRsaKey(int bits) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(bits);
		RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		fields.writeBytes(der(0x02, key.getModulus().toByteArray()));
		fields.writeBytes(der(0x02, key.getPublicExponent().toByteArray()));
		return der(0x30, fields.toByteArray());
	}

	@Test
	public void derPublicKeyParsesShortAndLongFormLengthsAtAnOffset() throws Exception {
		// 512 bits: short-form SEQUENCE; 1024: one length byte; 2048: two length bytes
		for (int bits : new int[] { 512, 1024, 2048 }) {
			byte[] key = derRsaKey(bits);
			// Places the key 5 bytes into the buffer with 4 bytes after it. The last byte is set
			// to a SEQUENCE tag, so getNumBytesRead must count only the key's own bytes.
			byte[] buffer = new byte[key.length + 9];
			System.arraycopy(key, 0, buffer, 5, key.length);
			buffer[buffer.length - 1] = 0x30;
			DerEncodedPublicKey parsed = new DerEncodedPublicKey(buffer, 5);
			assertEquals(key.length, parsed.getNumBytesRead());
			assertArrayEquals(key, parsed.getPublicKey());
			assertEquals(bits, parsed.getModulus().bitLength());
			assertEquals(BigInteger.valueOf(65537), parsed.getExponent());
		}
	}

	@Test
	public void derPublicKeyRejectsTruncatedKey() throws Exception {
		byte[] key = derRsaKey(512);
		// Tries the key one byte short, and then the tag byte alone.
		for (int length : new int[] { key.length - 1, 1 }) {
			try {
				new DerEncodedPublicKey(Arrays.copyOf(key, length), 0);
				fail("accepted " + length + " bytes");
			} catch (SecureCryptoException expected) {
			}
		}
	}
}
