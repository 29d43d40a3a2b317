package com.evvalio.hsm;

import com.evvalio.securecrypto.HsmConnectionParams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Message stream that uses TCP/IP to transfer the commands to a HSM and 
 * the responses back from HSM.
 * It also validates each response against its command.
 *
 */

public class HsmIPMessageStream extends HsmMessageTransfer {

	private static final Logger log = Logger.getLogger(HsmIPMessageStream.class);

	private final int hsmType;
	private final String host;
	private final int port;
	private final boolean keepAlive;
	private final int socketReadTimeout;
	
	private final HsmMessageFactory hsmFac;
	
	private Socket activeSocket;
	private DataOutputStream hsmOutStream;
	private DataInputStream hsmInStream;
	
	/** Flag that indicates if we should log unsuccessful attempts to try and
	 * connect to an HSM */
	private boolean logConnectFails;
	
	/**
	 *  Constructor
	 *  
	 *  @param connectionParams {@link HsmConnectionParams} The connection parameters needed to
	 *  connect to the HSM
	 * @throws HsmException 
	 *  
	 *  @see HsmMessageTransfer
	 */
	public HsmIPMessageStream(HsmConnectionParams connectionParams) throws HsmException {
		super(connectionParams);
		
		this.hsmType = connectionParams.getHsmType();
		this.host = connectionParams.getIp();
		this.port = connectionParams.getPort();
		this.keepAlive = connectionParams.isUseKeepAlive();
		this.socketReadTimeout = connectionParams.getSocketReadTimeout();
		this.logConnectFails = true;
		this.hsmFac = new HsmMessageFactory();
		
	}
	
	/**
	 * Set the flag to indicate if unsuccessful attempts to connect to the HSM should be logged.
	 */
	@Override
	public void setLogConnectFails(boolean logConnectFails) {
		this.logConnectFails = logConnectFails;
	}
	

	/**
	 * Read a reply from the HSM.
	 */
	@Override
	public HsmMessage readMessage(HsmCommandMessage cmdMsg) throws HsmException, IOException {
		HsmMessage retMessage;
		
		// The lock keeps the length prefix and the body it announces together. Without it, two
		// readers could split one frame between them.
		synchronized(this) {
			// Message length in first two bytes of stream
			byte[] messageLength = readBytes(2);
			// The length is big-endian and unsigned: bytes 0x01 0x2C give 256 + 44 = 300. The mask
			// stops bytes 0x80 and above from becoming negative.
			int lenHi = messageLength[0] & 0xff;
			int lenLo = messageLength[1] & 0xff;
			
			int msgSize = (lenHi << 8) + lenLo;
			// readFully blocks until every byte arrives. It throws on end of stream, or once the
			// socket read timeout expires.
			byte[] rspMsgBytes = readBytes(msgSize);
			
			// Validate the response message against the command message
			// in the case it is an error message then throw an exception with the error status code.
			validateResponse(rspMsgBytes, cmdMsg);
			
			if (log.isDebugEnabled()) {
				log.debug(HsmMessage.dumpToHex("<---", rspMsgBytes));
			}
		
			// Validation comes first, so the factory only ever sees a response with the expected
			// code and an allowed status.
			retMessage = hsmFac.getMessage(this.hsmType, rspMsgBytes, cmdMsg);
		}
		
		return retMessage;
	}
	
	
	/**
	 * Validates the response message from the HSM against the corresponding command message.
	 * It validates the response message code, by comparing with the expected response code generated from the command code.
	 * If the response code does not match with the expected code, then it throws an exception.
	 * It also validates the response status code against the allowed status codes specified for the corresponding command code. 
	 * If the response status code is not one of the allowed status codes, then it generates an exception containing the error status code.
	 * 
	 * @param rspMsgBytes Response message data.
	 * @param cmdMsg The command message corresponding to the response.
	 * 
	 * @throws HsmException If the response message is invalid or if the response message contains an error, then it throws an exception.
	 */
    private void validateResponse(byte[] rspMsgBytes, HsmCommandMessage cmdMsg) throws HsmException {
    	// Look at the expected message code and make sure that it's the one we got back
    	int expectedMessageType = cmdMsg.getCommandValue() + 1;       // Response code is for the command code with 1 added to it.
    	// A response code is its command code plus 1. Any other code means the reply belongs to a
    	// different command, so the stream is treated as out of step.
    	int gotMessageType = HsmMessage.getMessageType(rspMsgBytes);
    	
    	if (expectedMessageType != gotMessageType) {
    		// Something isn't how we expect, log it and throw an error
    		String errMsg = String.format("Response from the HSM had an unexpected Response Code.  Expected: %s, but Got: %s",
    				commandCodeStrFromInt(expectedMessageType), commandCodeStrFromInt(gotMessageType));
    		log.warn(errMsg);
    		
    		throw new HsmIOException(errMsg);
    	}
    	
		int statusCode = HsmMessage.getStatusCode(rspMsgBytes);

		// Check the status code is one of the codes allowed for the command.
		boolean statusCodeAllowed = false;
		// Every allowed code is checked. An empty list makes every status an error.
		for(int allowedStatusCode: cmdMsg.getSuccessfulStatusCodes()) {
			statusCodeAllowed |= (statusCode == allowedStatusCode);
		}
		
		if (!statusCodeAllowed) {
			// An error has occurred, get the hex message
			String statusCodeDescription = cmdMsg.getStatusCodeDescription(statusCode);
			
			// The status is padded to two hex digits: 5 becomes "05" and 43 becomes "2B".
			String statusCodeHex = "0" + Integer.toHexString(statusCode).toUpperCase();
			statusCodeHex = statusCodeHex.substring(statusCodeHex.length() - 2);
			
			
			String errMsg = "An error status code was received from the HSM: " + statusCodeHex + " - " + statusCodeDescription;
			log.warn(errMsg);
			
			// We are going to throw an exception with the integer status code, not the text.
			
			throw new HsmErrorException(statusCode, errMsg); 
		}
    }
    
    /**
     * This unpacks the two-byte code, high byte first, into text for log messages.
     */
    private static String commandCodeStrFromInt(int commandCode) {
    	byte[] cmdCodeBytes = new byte[] {
    		(byte)((commandCode >> 8) & 0xff),
    		(byte)(commandCode & 0xff)	
		};
    	
    	return new String(cmdCodeBytes);
    }

	/**
	 * Write a command to the HSM.
	 */
	@Override
	public synchronized void writeMessage(HsmMessage msg) throws HsmException, IOException {
		
		byte[] messageToSend = msg.getMessage();
		byte[] commandToSend = new byte[messageToSend.length + 2];
		
		// First 2 bytes are the length
		commandToSend[0] = (byte)((messageToSend.length  >> 8) & 0xff);
		commandToSend[1] = (byte)((messageToSend.length) & 0xff);

		System.arraycopy(messageToSend, 0, commandToSend, 2, messageToSend.length);
		
		if (log.isDebugEnabled()) {
			log.debug(HsmMessage.dumpToHex("--->", commandToSend));
		}
		
		this.hsmOutStream.write(commandToSend);
	}

	/**
	 * Re-establish the connection to the HSM.
	 */
	@Override
	public void reconnect() throws HsmException {
		synchronized(this) {
			if (log.isTraceEnabled()) {
				log.trace("Disconnecting socket and reconnecting socket to the HSM: [" + this.host + "@" + this.port + "]");
			}
			// If closing fails, this throws before connecting, so a new socket is never opened
			// while the old one may still be live.
			try {
				if(this.activeSocket != null) {
					this.activeSocket.close();
					this.activeSocket = null;
				}
			} catch (Exception x) {
				String errMsg = "Failed to close connect with HSM [" + this.host + "@" + this.port + "]";
				log.warn(errMsg, x);
				throw new HsmException(errMsg);
			}
			// If this fails, activeSocket is already null, so isOpen reports false until a later
			// connect succeeds.
			connectSocket();
		}
	}

	/** @return True if the socket object is not null */
	@Override
	public synchronized boolean isOpen() {
		return (this.activeSocket != null);
	}
	
	/**
	 * Opens the connection to the HSM.
	 */
	@Override
	protected void openConnection() throws HsmException {
		connectSocket();
	}
	
	/**
	 * Closes the connection to the HSM.
	 */
	@Override
	protected void closeConnection() {
		try {
			// A null socket is taken to mean the connection is already closed.
			if (this.activeSocket == null) {
				log.info("Active socket already closed.");
			}
			else {
				log.info("Closing socket");
				this.activeSocket.close();
				this.activeSocket = null;
			}
		} catch (IOException x) {
			log.warn("Failed to close connection to socket", x);
		}
	}
	
	// Finalize method to clean up the socket when the object is 
	// destroyed.
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.activeSocket.close();
	}

	private byte[] readBytes(int numOfBytes) throws IOException {
		byte[] data = new byte[numOfBytes];
		this.hsmInStream.readFully(data);
		return data;
	}
	
	private void connectSocket() throws HsmException {
		try {
			Socket sock = new Socket(this.host, this.port);
			// The timeout is configured in seconds and setSoTimeout takes milliseconds. A value of
			// 0 means reads wait indefinitely.
			sock.setSoTimeout(this.socketReadTimeout * 1000);
			sock.setKeepAlive(this.keepAlive);
			
			// The socket is published only after its options are set, so a failure before this
			// point leaves activeSocket unchanged.
			this.activeSocket = sock;
			this.hsmOutStream = new DataOutputStream(sock.getOutputStream());
			this.hsmInStream = new DataInputStream(sock.getInputStream());
		} catch (Exception x) {
			String errMsg = "Failed to establish connect with HSM [" + this.host + "@" + this.port + "]";
			// The flag only controls logging. The exception is thrown either way.
			if (this.logConnectFails) {
				log.warn(errMsg, x);
			}
			throw new HsmException(errMsg);
		}
	}

}
