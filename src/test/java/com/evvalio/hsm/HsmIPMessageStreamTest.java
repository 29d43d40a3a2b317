package com.evvalio.hsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvalio.hsm.standin.StandInHsm;
import com.evvalio.securecrypto.HsmConnectionParams;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The managed connection: HsmIPMessageStream opened from its HsmConnectionParams, with and without
 * the periodic reconnection thread.
 */
public class HsmIPMessageStreamTest {

	/**
	 * Connection settings for type 7000 on localhost with keep-alive, a read timeout of 5 and one
	 * HSM; only the port and the reconnect period differ between tests.
	 */
	private static class Params implements HsmConnectionParams {
		private final int port;
		private final int reconnectPeriod;

		Params(int port, int reconnectPeriod) {
			this.port = port;
			this.reconnectPeriod = reconnectPeriod;
		}

		public int getHsmType() { return 7000; }
		public String getIp() { return "localhost"; }
		public int getPort() { return port; }
		public boolean isUseKeepAlive() { return true; }
		public int getSocketReadTimeout() { return 5; }
		/**
		 * The tests pass 0 where they expect no periodic reconnection and 1 in
		 * periodicReconnection, which waits for that thread.
		 */
		public int getSocketReconnectPeriod() { return reconnectPeriod; }
		public int getHsmCount() { return 0; }
		public int getNumOfHsms() { return 1; }
		@Override
		public String toString() { return "HSM localhost@" + port; }
	}

	/** Status through the stream; the reply must echo the request's header. */
	private static String status(HsmMessageTransfer stream, String header) throws Exception {
		HsmStatusResponse reply = (HsmStatusResponse) stream.hsmRequest(new HsmStatusMessage(header, HsmStatusMessage.STANDARD_INFO));
		// The reply must carry back the exact header bytes that were sent, which ties this reply
		// to this request.
		assertEquals(header, new String(reply.getMessageHeader()));
		return reply.toString();
	}

	/** The stand-in names one thread per connection after the client's port. */
	private static Set<String> standInConnections() {
		Set<String> names = new TreeSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Leaves out the listening thread and threads that have ended, so the set holds only
			// live connection names. A reconnect then shows up as a name that an earlier set
			// lacks.
			if (t.getName().startsWith("StandInHsm-") && !t.getName().equals("StandInHsm-accept") && t.isAlive()) {
				names.add(t.getName());
			}
		}
		return names;
	}

	private static Thread thread(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		// Returns null when no live thread has that name; the tests use this to check that the
		// reconnection thread has gone.
		return null;
	}

	@Test
	public void openRequestReconnectClose() throws Exception {
		try (StandInHsm hsm = StandInHsm.start(7000)) {
			HsmIPMessageStream stream = new HsmIPMessageStream(new Params(hsm.getPort(), 0));
			try {
				stream.open();
				assertTrue(stream.isOpen());
				String first = status(stream, "0001");
				Set<String> before = standInConnections();
				stream.reconnect();
				// The new connection must return the same status text as the first one did.
				assertEquals(first, status(stream, "0002"));
				// After reconnect at least one connection name must be new, so the stream opened a
				// fresh socket; the old name may still be listed, so the test checks only for
				// something new.
				assertFalse(before.containsAll(standInConnections()));
			} finally {
				stream.close();
			}
			assertFalse(stream.isOpen());
			// Closing must leave no reconnection thread behind.
			assertEquals(null, thread("HSM-0-Reconn"));
		}
	}

	@Test
	public void refusedConnection() throws Exception {
		// Port 0 lets the system pick a free loopback port, and closing it at once leaves a port
		// with no listener, so open() is refused.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = free.getLocalPort();
		free.close();
		HsmIPMessageStream stream = new HsmIPMessageStream(new Params(port, 0));
		try {
			stream.open();
			fail("connected to a closed port");
		} catch (HsmException x) {
			// A failed open must leave the stream reported as not open.
			assertFalse(stream.isOpen());
		}
	}

	/** A MAC made on one text fails verification on another: status 01 is not allowed for MC, and the stream is free again. */
	@Test
	public void statusNotAllowed() throws Exception {
		try (StandInHsm hsm = StandInHsm.start(7000)) {
			HsmIPMessageStream stream = new HsmIPMessageStream(new Params(hsm.getPort(), 0));
			try {
				stream.open();
				byte[] tak = ((HsmGenerateTAKResponse) stream.hsmRequest(
						new HsmGenerateTAKMessage("0005", "B7C4CE4732D3ED5A".getBytes()))).getLMK_TAK();
				byte[] mac = ((HsmGenerateMACResponse) stream.hsmRequest(new HsmGenerateMAC("0006", tak, "data".getBytes()))).getMAC();
				// The MAC was made over different text, so verification answers status 1, which
				// hsmRequest raises as HsmErrorException.
				stream.hsmRequest(new HsmVerifyMAC("0007", tak, mac, "other data".getBytes()));
				fail("wrong MAC verified");
			} catch (HsmErrorException x) {
				assertEquals(1, x.getStatusCode());
				// The error must release the stream so that later requests are not held up as
				// busy.
				assertFalse(stream.isBusy());
			} finally {
				stream.close();
			}
		}
	}

	@Test
	public void periodicReconnection() throws Exception {
		try (StandInHsm hsm = StandInHsm.start(7000)) {
			HsmIPMessageStream stream = new HsmIPMessageStream(new Params(hsm.getPort(), 1));
			Thread reconn;
			try {
				stream.open();
				String first = status(stream, "0001");
				Set<String> before = standInConnections();
				reconn = thread("HSM-0-Reconn");
				// With a reconnect period of 1, this thread must be running right after open.
				assertTrue(reconn != null && reconn.isAlive());
				long end = System.currentTimeMillis() + 4000;
				// Polls every 50 ms, for at most 4 seconds, until a connection name appears that
				// was not there before.
				while (before.containsAll(standInConnections()) && System.currentTimeMillis() < end) {
					Thread.sleep(50);
				}
				assertFalse("no reconnection within 4 s", before.containsAll(standInConnections()));
				assertEquals(first, status(stream, "0002"));
			} finally {
				stream.close();
			}
			// Closing must stop the reconnection thread; the test gives it up to 2 seconds to end.
			reconn.join(2000);
			assertFalse(reconn.isAlive());
		}
	}
}
