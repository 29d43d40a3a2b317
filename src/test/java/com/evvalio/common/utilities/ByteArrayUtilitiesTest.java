/*
 * Checks that the hex conversions, in spaced, unspaced, upper-case and lower-case forms, invert
 * one another. It also checks that byteify_nospaces rejects text that is not plain hex.
 */
package com.evvalio.common.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ByteArrayUtilitiesTest {

	@Test
	public void hexRoundTripsAndRejectsNonHex() {
		// Zero, 0x80, 0xFF and 0x7F sit on either side of the sign bit, so any signed-byte mistake
		// shows in the round trip.
		byte[] bytes = { 0x00, 0x1A, (byte) 0x80, (byte) 0xFF, 0x7F };
		String hex = ByteArrayUtilities.stringify_nospaces(bytes);
		assertArrayEquals(bytes, ByteArrayUtilities.byteify_nospaces(hex));
		assertArrayEquals(bytes, ByteArrayUtilities.byteify(hex.toLowerCase()));
		assertArrayEquals(bytes, ByteArrayUtilities.byteify(ByteArrayUtilities.stringify(bytes)));
		// Each string fails for a different reason: a non-hex digit, a sign character, and an odd
		// digit count.
		for (String bad : new String[] { "0G", "+1", "ABC" }) {
			try {
				ByteArrayUtilities.byteify_nospaces(bad);
				fail("accepted " + bad);
			} catch (NumberFormatException expected) {
			}
		}
	}
}
