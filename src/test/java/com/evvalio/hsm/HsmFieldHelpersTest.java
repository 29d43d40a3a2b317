/*
 * Checks the low-level field helpers against hand-worked values and makes sure out-of-range input
 * throws. It covers hex and 3-digit length fields, the command builder, ASN.1 lengths, MULTOS
 * management data and CA keys, PS9000 exponent padding, and regression key lines. The hex() helper
 * builds expected bytes with the same HSM routine that the conversions use.
 */
package com.evvalio.hsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import com.evvalio.hsm.test.RG7000RegressionTestKey;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.ps9000.Ps9000ExponentModulusEncoding;

/**
 * Rules of the field helpers: hex and length conversions, ASN.1 lengths, MULTOS management data and
 * CA key layout, PS9000 exponent/modulus padding, regression key lines.
 */
public class HsmFieldHelpersTest {

	private static byte[] hex(String s) {
		return HsmUtilities.convertHexKeyToBinaryKey(s.getBytes());
	}

	@Test
	public void hexAndLengthConversions() throws Exception {
		byte[] bin = { 0x0A, (byte) 0xFF, 0, 0x19, 0x7F, (byte) 0x80, 1, 2 };
		String upper = new String(HsmUtilities.convertBinaryKeyToHexKey(bin));
		assertArrayEquals(bin, hex(upper));
		assertEquals(upper, HsmUtilities.stringify_nospaces(bin));
		// toHexString(bin, true) gives lower-case pairs, each followed by a space, trailing space
		// included, so the output starts "0a ff 00 ".
		assertEquals(upper.toLowerCase().replaceAll("..", "$0 "), HsmUtilities.toHexString(bin, true));
		// An input of 5 bytes gives null rather than hex text.
		assertNull(HsmUtilities.convertBinaryKeyToHexKey(new byte[5]));

		for (int len : new int[] { 0, 7, 42, 999 }) {
			// convertLength always gives 3 bytes, and reading 3 digits at offset 0 returns the
			// value; 999 is the largest value that fits.
			byte[] field = HsmUtilities.convertLength(len);
			assertEquals(3, field.length);
			assertEquals(len, HsmUtilities.readIntegerFromByteArray(3, 0, field));
		}
		try {
			HsmUtilities.convertLength(1000);
			fail("1000 does not fit 3 digits");
		} catch (HsmException expected) {
		}

		// The builder is given 5, which is exactly the number of bytes appended below.
		HsmCommandBuilder builder = new HsmCommandBuilder(5);
		builder.appendB((byte) 0xA5);
		builder.appendH("K");
		builder.appendN3(7);
		// appendB adds the raw byte, appendH adds the text as it is, and appendN3 adds the number
		// as 3 zero-padded digits.
		assertArrayEquals(new byte[] { (byte) 0xA5, 'K', '0', '0', '7' }, builder.getBytes());
		try {
			// appendN reports an overflow with SecureCryptoException, whereas convertLength
			// reports it with HsmException.
			builder.appendN(1000, 3);
			fail("1000 does not fit 3N");
		} catch (SecureCryptoException expected) {
		}
	}

	@Test
	public void asnLengthsShortAndLongForm() throws Exception {
		// The result counts the length octets plus the content: {5} gives 1 + 5, 0x81 0x80 gives 2
		// + 128, and 0x82 01 0A gives 3 + 266.
		assertEquals(1 + 5, HsmUtilities.getASNLength(new byte[] { 5 }, 0));
		assertEquals(2 + 0x80, HsmUtilities.getASNLength(new byte[] { 0, (byte) 0x81, (byte) 0x80 }, 1));
		assertEquals(3 + 0x10A, HsmUtilities.getASNLength(new byte[] { (byte) 0x82, 1, 0x0A }, 0));
		try {
			HsmUtilities.getASNLength(new byte[] { (byte) 0x83, 0, 1, 0 }, 0);
			fail("three length bytes are not accepted");
		} catch (SecureCryptoException expected) {
		}

		// A 0x30 tag, 3 length octets and 0x10A content bytes, so getPKLength must give 1 + 3 +
		// 266 = 270.
		byte[] pk = new byte[1 + 3 + 0x10A];
		pk[0] = 0x30;
		System.arraycopy(new byte[] { (byte) 0x82, 1, 0x0A }, 0, pk, 1, 3);
		assertEquals(pk.length, HsmUtilities.getPKLength(pk));
		// The 100-byte copy is shorter than its length octets claim, and the zeroed array has no
		// 0x30 tag.
		for (byte[] bad : new byte[][] { Arrays.copyOf(pk, 100), new byte[pk.length] }) {
			try {
				HsmUtilities.getPKLength(bad);
				fail("truncated or not a SEQUENCE");
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void managementDataChecksAndCaKeyLayout() throws Exception {
		HsmManagementData md = new HsmManagementData(new byte[] { 1, 2, 3, 4 }, new byte[] { 5, 6, 7 });
		// Parsing the byte form must give back the same bytes.
		assertArrayEquals(md.getBytes(), new HsmManagementData(md.getBytes()).getBytes());
		for (byte[] bad : new byte[][] { { 2, 0, 0, 0, 0, 0, 0, 0 }, { 1, 0, 0 } }) {
			try {
				new HsmManagementData(bad);
				fail("wrong key type or size");
			} catch (HsmManagementException expected) {
			}
		}
		try {
			new HsmManagementData(new byte[3], new byte[3]);
			fail("date must be 4 bytes");
		} catch (HsmManagementException expected) {
		}

		// 200 bytes is within the 255-byte limit that the 256-byte modulus below exceeds.
		byte[] modulus = new byte[200];
		Arrays.fill(modulus, (byte) 0xC3);
		HsmMultosCAPublicKey key = new HsmMultosCAPublicKey(md, modulus, new byte[] { 1, 0, 1 });
		// Putting the key after 2 leading bytes checks that parsing honours its offset and reads
		// exactly getLength bytes.
		byte[] framed = new byte[2 + key.getLength()];
		System.arraycopy(key.getBytes(), 0, framed, 2, key.getLength());
		HsmMultosCAPublicKey parsed = new HsmMultosCAPublicKey(framed, 2);
		assertEquals(key.getLength(), parsed.getLength());
		assertArrayEquals(key.getBytes(), parsed.getBytes());
		try {
			new HsmMultosCAPublicKey(md, new byte[256], new byte[] { 3 });
			fail("modulus over 255 bytes");
		} catch (HsmMultosCAPublicKeyException expected) {
		}
	}

	@Test
	public void exponentModulusPaddingCheck() throws Exception {
		// offset 1, 2 length bytes, 3-byte value, then 3 padding bytes up to the 8-byte boundary
		byte[] field = { 9, 0, 3, 1, 0, 1, (byte) 0x80, 0, 0 };
		Ps9000ExponentModulusEncoding enc = new Ps9000ExponentModulusEncoding(field, 1, 2, true);
		// The value is the 3 bytes after the length octets, without the 0x80 marker or the zeros.
		assertArrayEquals(new byte[] { 1, 0, 1 }, enc.getValue());
		assertEquals(8, enc.getBytesRead());
		// 2 length bytes and a 6-byte value are aligned, so mandatory padding takes a whole block
		byte[] aligned = new byte[16];
		aligned[1] = 6;
		aligned[8] = (byte) 0x80;
		// 2 + 6 = 8 already fills a block, so the 0x80 at index 8 opens a second block, and 16
		// bytes are read.
		assertEquals(16, new Ps9000ExponentModulusEncoding(aligned, 0, 2, true).getBytesRead());
		// A 1 in the last padding byte breaks the all-zero rule, so the same field now fails.
		field[8] = 1;
		try {
			new Ps9000ExponentModulusEncoding(field, 1, 2, true);
			fail("padding after the first byte must be zero");
		} catch (SecureCryptoException expected) {
		}
	}

	@Test
	public void regressionKeyLine() throws Exception {
		// Fields are separated by commas, spaces around them are ignored, either case of hex is
		// accepted, and the third field is the check value.
		RG7000RegressionTestKey all = new RG7000RegressionTestKey("0123456789ABCDEF, fedcba9876543210 ,A1B2C3");
		assertArrayEquals(hex("0123456789ABCDEF"), all.getPlainKey());
		assertArrayEquals(hex("fedcba9876543210"), all.getEncipheredKey());
		assertArrayEquals(hex("A1B2C3"), all.getKeyCV());

		RG7000RegressionTestKey two = new RG7000RegressionTestKey("0123456789ABCDEF,FEDCBA9876543210");
		assertArrayEquals(hex("FEDCBA9876543210"), two.getEncipheredKey());
		// With only two fields, the check value is null.
		assertNull(two.getKeyCV());
	}
}
