package com.evvalio.hsm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * The HsmMessageStream class establishes a socket connection with the HSM
 */
public class HsmMessageStream {
	
	private final static Logger log = Logger.getLogger(HsmMessageStream.class);

	private Socket activeSocket;

	private DataOutputStream hsmOutStream;

	private DataInputStream hsmInStream;

	private HsmMessageFactory hsmFac;

	private int hsmType;

	/**
	 * Constructor
	 * 
	 * @throws HsmException
	 */
	public HsmMessageStream(int hsmType, Socket sock) throws HsmException {

		this.hsmType = hsmType;
		setSocket(sock);
	}

	/**
	 * Constructor
	 * 
	 * @param host
	 * @param port
	 * @throws HsmException
	 */
	public HsmMessageStream(int hsmType, String host, int port) throws HsmException {

		this.hsmType = hsmType;
		try {
			InetAddress iAddr = InetAddress.getByName(host);
			Socket sock = new Socket(iAddr, port);
			// Blocking reads give up after 300000 ms (5 minutes), and readMessage then throws
			// SocketTimeoutException. Only this constructor sets the timeout; a socket passed to
			// the other constructor keeps its own setting.
			sock.setSoTimeout(300000);
			setSocket(sock);
		} catch (Exception x) {

			String errMsg = "Failed to establish connect with HSM [" + host + "@" + port + "]";

			log.warn(errMsg, x);

			// Any failure, including an unknown host, becomes an HsmException. The cause is kept
			// only in the log.
			throw new HsmException(errMsg);
		}
	}

	private void setSocket(Socket sock) throws HsmException {
		try {
			activeSocket = sock;
			hsmOutStream = new DataOutputStream(sock.getOutputStream());
			hsmInStream = new DataInputStream(sock.getInputStream());

			hsmFac = new HsmMessageFactory();
		} catch (Exception x) {

			String errMsg = "Failed to establish connect with HSM";

			log.warn(errMsg, x);

			throw new HsmException(errMsg);
		}
	}

	/**
	 * Write a message
	 * 
	 * @param msg
	 *            composed message to send to the HSM
	 * @throws IOException
	 */
	public synchronized void writeMessage(HsmMessage msg) throws HsmException, IOException {

		byte[] messageToSend = msg.getMessage();

		// The frame is a two-byte big-endian length followed by the body; for example, a 300-byte
		// body gets header 0x01 0x2C. Only the low 16 bits of the length are sent, so bodies must
		// stay under 65536 bytes.
		byte[] commandToSend = new byte[messageToSend.length + 2];

		/**
		 * Add a header as the length
		 */
		commandToSend[0] = (byte) ((messageToSend.length & 0xFF00) >> 8);
		commandToSend[1] = (byte) (messageToSend.length & 0xFF);
		System.arraycopy(messageToSend, 0, commandToSend, 2, messageToSend.length);

		if (log.isDebugEnabled()) {
			log.debug( HsmMessage.dumpToHex("--->", commandToSend));
		}
		hsmOutStream.write(commandToSend);
	}

	/**
	 * Decompose the message
	 * 
	 * @return HsmMessage
	 * @throws IOException
	 */
	public HsmMessage readMessage(HsmCommandMessage cmdMsg) throws HsmException, IOException {

		HsmMessage retMessage = null;

		// The lock keeps each length header together with its body when several threads read.
		synchronized (this) {

			byte[] messageLength = new byte[2];
			/**
			 * read header of length
			 */
			int lengthRead = hsmInStream.read(messageLength, 0, messageLength.length);
			// The second header byte may arrive on its own.
			if (lengthRead == 1) {
				hsmInStream.readFully(messageLength, 1, 1);
			}
			if (log.isDebugEnabled()) {
				log.debug(HsmMessage.dumpToHex("<---length=", messageLength));
			}
			// -1 means the stream ended before a header arrived, and the method then returns null.
			if (lengthRead != -1) {
				int[] length = new int[2];
				// Masking undoes Java's signed bytes, since 0x80 would otherwise read as -128.
				// Header 0x01 0x2C gives 1*256 + 44 = 300.
				length[0] = messageLength[0] & 0xff;
				length[1] = messageLength[1] & 0xff;

				int msgSize = (length[0] << 8);
				msgSize += length[1];

				byte[] rspMsgBytes = new byte[msgSize];

				// readFully blocks until msgSize bytes are filled, and throws EOFException if the
				// stream ends first.
				hsmInStream.readFully(rspMsgBytes);
				if (log.isDebugEnabled()) {
					log.debug(HsmMessage.dumpToHex("<---", rspMsgBytes));
				}

				// Validation runs before parsing, so a wrong response code or a disallowed status
				// raises its own exception rather than a parse error.
				validateResponse(rspMsgBytes, cmdMsg);
				
				retMessage = hsmFac.getMessage(hsmType, rspMsgBytes, cmdMsg);
			}
		}
		return retMessage;
	}

	/**
	 * @param msg
	 * @return
	 * @throws HsmException
	 * @throws IOException
	 */
	public HsmResponseMessage hsmRequest(HsmCommandMessage msg) throws HsmException, IOException {

		HsmMessage hsmMsg;

		// Holding the lock across the write and the read keeps each response paired with its
		// command. The synchronized sections inside re-enter the same monitor.
		synchronized (this) {

			writeMessage(msg);
			hsmMsg = readMessage(msg);
		}

		if (hsmMsg == null) {
			throw new HsmException("No response received");
		} else if (!(hsmMsg instanceof HsmResponseMessage)) {
			throw new HsmException("Invalid response received");
		} else {
			return (HsmResponseMessage) hsmMsg;
		}
	}

	@Override
	protected void finalize() {
		close();
	}

	/**
	 * close connection with the HSM
	 */
	public void close() {

		try {
			activeSocket.close();
		} catch (IOException x) {
			log.warn("Error closing activeSocket", x);
		}
	}
	
	/**
	 * Validates the response from the HSM by checking the following:
	 * 	The response code is one higher (ASCII wise) than the command code that was sent in.
	 * 	And that the Status Code is one of the values specified in cmdMsg.getSuccessfulStatusCodes()
	 * @param rspMsgBytes The bytes received from the HSM, without the two length bytes
	 * @param cmdMsg The command that was sent to the HSM, should normally have the same Command Code
	 * @throws HsmException If the response is not valid.  It will throw an HsmErrorException 
	 * 			if the error code does not match those that are allowed 
	 */
	private void validateResponse(byte[] rspMsgBytes, HsmCommandMessage cmdMsg) throws HsmException {
		// The response code is the command code plus one; for example, a command ending in byte
		// 0x41 expects a response ending in 0x42.
		int expectedMessageType = cmdMsg.getCommandValue() + 1;
		int gotMessageType = HsmMessage.getMessageType(rspMsgBytes);
		if (expectedMessageType != gotMessageType) {
			String errMsg = String.format("Response from the HSM had an unexpected Response Code.  Expected: %s, but Got: %s", 
					commandCodeStrFromInt(expectedMessageType),
					commandCodeStrFromInt(gotMessageType));
			log.warn(errMsg);
			
			throw new HsmIOException(errMsg);
		}
		
		int statusCode = HsmMessage.getStatusCode(rspMsgBytes);
		
		//validate the status code
		int [] allowedStatusCodes = cmdMsg.getSuccessfulStatusCodes();
		boolean statusCodeAllowed = false;
		// An empty list of allowed codes rejects every status.
		for (int allowedStatusCode : allowedStatusCodes) {
			statusCodeAllowed |= (statusCode == allowedStatusCode);
		}
		
		if (!statusCodeAllowed) {
			String statusCodeDescription = cmdMsg.getStatusCodeDescription(statusCode);
			//We have to add the leading zero here.
			String statusCodeHex = "0" + Integer.toHexString(statusCode).toUpperCase();
			statusCodeHex = statusCodeHex.substring(statusCodeHex.length() - 2);  //Get the last two chars
			String errMsg = "An error status code was received from the HSM: " + statusCodeHex + " - " + statusCodeDescription;
			log.warn(errMsg);
			throw new HsmErrorException(statusCode, errMsg);
		}
	}
	
	private static String commandCodeStrFromInt(int commandCode) {
		byte[] cmdCodeBytes = new byte[] {
				(byte) ((commandCode >> 8) & 0xFF),
				(byte) (commandCode & 0xFF)
		};
		
		// Decodes with the platform default charset.
		return new String(cmdCodeBytes);
	}
}
