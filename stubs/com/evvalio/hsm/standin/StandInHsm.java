package com.evvalio.hsm.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the HSM device, used to run and test the library: not a rebuild of the device.
 * It serves the HSM's TCP framing on the loopback address, one thread a connection, and answers
 * each command it knows from the request's own fields (see the handler families). It uses JDK
 * classes only, so the tests check the library against a separate peer.
 *
 * Start: {@code StandInHsm <port> [hsmType]}, defaults 1500 and 7000.
 */
public class StandInHsm implements AutoCloseable {

	/** Answers one command: reads the request's fields and returns the reply. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	private static final String UNSUPPORTED = "68";

	private final int hsmType;
	private final ServerSocket serverSocket;
	private final Map<String, Handler> handlers = new HashMap<>();

	/** User storage (LA/LE): each stored record under its start address. */
	final Map<Integer, byte[][]> userStorage = new HashMap<>();

	/** The SCDG memory block that the ZO/XK sub-commands work on. */
	byte[] scdgMemory = new byte[0];

	public StandInHsm(int port, int hsmType) throws IOException {
		this.hsmType = hsmType;
		StatusHandlers.register(this);
		DesKeyHandlers.register(this);
		PinHandlers.register(this);
		MacHandlers.register(this);
		Ps9000KeyHandlers.register(this);
		RsaHandlers.register(this);
		EmvHandlers.register(this);
		MultosScdgVopHandlers.register(this);
		UserDataHandlers.register(this);
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptLoop, "StandInHsm-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getHsmType() {
		return hsmType;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Answers the command code with the handler, replacing any earlier one. */
	public void register(String commandCode, Handler handler) {
		handlers.put(commandCode, handler);
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread worker = new Thread(() -> serve(socket), "StandInHsm-" + socket.getPort());
				worker.setDaemon(true);
				worker.start();
			} catch (IOException x) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int length = in.readUnsignedShort();
				byte[] body = new byte[length];
				in.readFully(body);
				out.write(frame(answer(body)));
				out.flush();
			}
		} catch (IOException x) {
			// the peer closed the connection
		}
	}

	/** The reply body for a request body. */
	byte[] answer(byte[] body) {
		Request request = new Request(body);
		Handler handler = handlers.get(request.getCommandCode());
		Reply reply;
		if (handler == null) {
			reply = Reply.status(UNSUPPORTED);
		} else {
			try {
				reply = handler.handle(request);
			} catch (Exception x) {
				System.err.println("StandInHsm: " + request.getCommandCode() + " failed: " + x);
				reply = Reply.status("15");
			}
		}
		return reply.toBody(request);
	}

	private static byte[] frame(byte[] body) {
		byte[] framed = new byte[body.length + 2];
		framed[0] = (byte) (body.length >> 8);
		framed[1] = (byte) body.length;
		System.arraycopy(body, 0, framed, 2, body.length);
		return framed;
	}

	/** Starts the stand-in in this process on a free port. */
	public static StandInHsm start(int hsmType) throws IOException {
		return new StandInHsm(0, hsmType);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1500;
		int hsmType = args.length > 1 ? Integer.parseInt(args[1]) : 7000;
		StandInHsm hsm = new StandInHsm(port, hsmType);
		System.out.println("Stand-in HSM (hsmType " + hsmType + ") listening on localhost:" + hsm.getPort());
		Thread.currentThread().join();
	}
}
