/*
 * Tests HsmMessageStream on the wire. One test runs the TAK, MAC and verify commands against a
 * StandInHsm and checks the TAK with a local DES decryption. The other tests use failureFor. It
 * runs a one-shot peer on a loopback socket that reads a length-prefixed request and answers with
 * chosen byte chunks. These tests check how the client reports a wrong reply code, a missing
 * reply, a length prefix split across reads and a body shorter than its prefix.
 */
package com.evvalio.hsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.evvalio.hsm.standin.StandInHsm;

public class HsmMessageStreamTest {

	/**
	 * Parses two hex characters per byte, so "0A1B" gives {0x0A, 0x1B}. An odd trailing character
	 * is dropped, and a non-hex pair throws NumberFormatException.
	 */
	private static byte[] unhex(byte[] hex) {
		byte[] b = new byte[hex.length / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(new String(hex, 2 * i, 2), 16);
		}
		return b;
	}

	/** TAK from a TMK, a MAC under it and its verification; a wrong MAC answers the failure status. */
	@Test
	public void takMacAndVerifyRoundTrip() throws Exception {
		byte[] tmk = "B7C4CE4732D3ED5A".getBytes();
		byte[] data = "MAC test data".getBytes();
		try (StandInHsm hsm = StandInHsm.start(7000)) {
			HsmMessageStream stream = new HsmMessageStream(7000, "localhost", hsm.getPort());
			HsmGenerateTAKResponse tak = (HsmGenerateTAKResponse) stream.hsmRequest(new HsmGenerateTAKMessage("0005", tmk));
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unhex(tmk), "DES"));
			assertArrayEquals(unhex(tak.getLMK_TAK()), des.doFinal(unhex(tak.getTMK_TAK())));

			byte[] mac = ((HsmGenerateMACResponse) stream.hsmRequest(new HsmGenerateMAC("0006", tak.getLMK_TAK(), data))).getMAC();
			assertEquals(8, mac.length);
			assertTrue(stream.hsmRequest(new HsmVerifyMAC("0007", tak.getLMK_TAK(), mac, data)) instanceof HsmVerifyMACResponse);
			try {
				stream.hsmRequest(new HsmVerifyMAC("0007", tak.getLMK_TAK(), mac, "other data".getBytes()));
				fail();
			} catch (HsmErrorException x) {
				assertEquals(1, x.getStatusCode());
				// The message must end with the two-digit status and the command's own description
				// of status 1; a second HsmVerifyMAC is built here only to fetch that text.
				assertTrue(x.getMessage(), x.getMessage().endsWith(": 01 - " + new HsmVerifyMAC("0007", tmk, mac, data).getStatusCodeDescription(1)));
			}
			stream.close();
		}
	}

	/** Sends a status command to a peer that writes the chunks, pausing after each, then closes; returns the failure. */
	private static Exception failureFor(byte[]... chunks) throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread peer = new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					// Reads the two-byte length and then the whole request before answering, so
					// each reply follows a complete request.
					in.readFully(new byte[in.readUnsignedShort()]);
					OutputStream out = s.getOutputStream();
					for (byte[] chunk : chunks) {
						out.write(chunk);
						out.flush();
						// The 200 ms pause after each chunk makes the client meet the chunks in
						// separate reads.
						Thread.sleep(200);
					}
				} catch (Exception x) {
					// the test fails on the client side
				}
			});
			peer.start();
			HsmMessageStream stream = new HsmMessageStream(7000, "localhost", server.getLocalPort());
			try {
				stream.hsmRequest(new HsmStatusMessage("0001", (byte) '0'));
				fail();
				// fail() throws an AssertionError, which the catch below does not take; this
				// return is there only because the compiler requires one.
				return null;
			} catch (HsmException | IOException x) {
				return x;
			} finally {
				stream.close();
				// Waits for the peer to finish before try-with-resources closes the server socket.
				peer.join();
			}
		}
	}

	@Test
	public void wrongReplyCodeAndClosedPeerFail() throws Exception {
		// A 12-byte body carrying header 0001 and reply code NQ, sent after the two-byte length
		// prefix {0, 12}.
		byte[] body = "0001NQ00\u0019EOM".getBytes();
		Exception x = failureFor(new byte[] { 0, (byte) body.length }, body);
		assertTrue(x instanceof HsmIOException);
		assertTrue(x.getMessage(), x.getMessage().endsWith("Expected: NP, but Got: NQ"));
		// With no chunks, the peer closes right after it reads the request.
		assertEquals("No response received", failureFor().getMessage());
	}

	@Test
	public void headerSplitOverTwoReadsAndBodyCutShort() throws Exception {
		byte[] body = "0001NP15\u0019EOM".getBytes();
		// The prefix arrives as {0} and then {12}, with a pause between them, and the client must
		// still join the two. Status "15" comes back as code 0x15, so the status digits are read
		// as hex.
		Exception split = failureFor(new byte[] { 0 }, new byte[] { (byte) body.length }, body);
		assertEquals(0x15, ((HsmErrorException) split).getStatusCode());
		// The prefix promises 40 bytes, but only 12 follow before the peer closes, which ends in
		// EOFException.
		assertTrue(failureFor(new byte[] { 0, 40 }, body) instanceof EOFException);
	}
}
