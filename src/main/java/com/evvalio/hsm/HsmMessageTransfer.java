package com.evvalio.hsm;

import com.evvalio.securecrypto.HsmConnectionParams;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Base for HSM connections. It serializes each request/response pair on the instance monitor and
 * can periodically drop and reopen the connection from a background thread.
 */
public abstract class HsmMessageTransfer {
	private final static Logger log = Logger.getLogger(HsmMessageTransfer.class);
	
	private final PeriodicReconnectionThread periodicReconnectionThread;
	
	//Have we sent a command that is yet to receive a response?
	private boolean busy;
	
	protected HsmMessageTransfer(HsmConnectionParams connectionParams) {
		// The reconnect period is in seconds. Zero or a negative value disables the reconnection
		// thread.
		if (connectionParams.getSocketReconnectPeriod() > 0) {
			periodicReconnectionThread = new PeriodicReconnectionThread(connectionParams);
		} else {
			log.debug("No auto-disconnection/reconnections will be performed");
			periodicReconnectionThread = null;
		}
		busy = false;
	}
	
	public abstract void setLogConnectFails(boolean logConnectFails);
	
	public void open() throws HsmException {
		// The reconnection thread starts only after the first connection succeeds. A Thread can be
		// started only once, so with reconnection enabled, open must not be called twice.
		openConnection();
		if (periodicReconnectionThread != null) {
			periodicReconnectionThread.start();
		}
	}
	
	/**
	 * Write a message
	 * 
	 * @param msg
	 *            composed message to send to the HSM
	 * @throws IOException
	 */
	public abstract void writeMessage(HsmMessage msg) throws HsmException, IOException;

	/**
	 * Decompose the message
	 * 
	 * @return HsmMessage
	 * @throws IOException
	 */
	public abstract HsmMessage readMessage(HsmCommandMessage cmdMsg) throws HsmException, IOException;
	
	//Is the connection open?
	public abstract boolean isOpen();
	
	//Opens the connection to the HSM.
	protected abstract void openConnection() throws HsmException;
	
	//To be implemented by classes that actually perform
	//the HSM connection close.
	//NOTE that this method is not synchronized, nor does it
	//		check if the periodicReconnectionThread is interrupted.
	//		Therefore this method should only be
	//		called with the appropriate safeguards. See close()
	protected abstract void closeConnection();
	
	public abstract void reconnect() throws HsmException;
	
	//Closes the periodicReconnectionThread (if it is running) and
	//closes the HSM connection.
	public void close() {
		if (periodicReconnectionThread != null) {
			// The flag is set first so that a thread already past its sleep and waiting for the
			// monitor still skips reconnecting. The interrupt wakes it if it is sleeping.
			periodicReconnectionThread.notifyMustStop();
			periodicReconnectionThread.interrupt();
		}
		//Wait for any issued command to finish processing b4 we close the socket.
		synchronized (this) {
			closeConnection();
		}
	}

	/**
	 * @param msg
	 * @return
	 * @throws HsmException
	 * @throws IOException
	 */
	public HsmResponseMessage hsmRequest(HsmCommandMessage msg) throws HsmException, IOException {

		HsmMessage hsmMsg;

		// Reconnection takes the same monitor, so it never runs between a command and its
		// response.
		synchronized (this) {
			busy = true;
			try {
				writeMessage(msg);
				hsmMsg = readMessage(msg);
			} finally {
				busy = false;
			}
		}

		if (hsmMsg == null) {
			log.warn("No response received");
			throw new HsmIOException("No response received");
		} else if (!(hsmMsg instanceof HsmResponseMessage)) {
			log.warn("Invalid response received");
			throw new HsmIOException("Invalid response received");
		} else {
			return (HsmResponseMessage) hsmMsg;
		}
	}
	
	//Have we sent a command that is yet to receive a response?
	public boolean isBusy() {
		return busy;
	}
	
	/**
	 * 
	 * A class that periodically disconnects and reconnects to the HSMs.
	 * This is the periodic auto-disconnect/auto-reconnect feature.
	 * Each instance of this class will counteract the starting times of the other threads
	 * that belong to the same HSM-set.  Thus, for example, in each HSM-set with two HSMs,
	 * the two threads will start running half period apart.
	 * 
	 */
	private class PeriodicReconnectionThread extends Thread {
		private final HsmConnectionParams connectionParams;
		private boolean keepGoing;
		
		private PeriodicReconnectionThread(HsmConnectionParams connectionParams) {
			super("HSM-" + connectionParams.getHsmCount() + "-Reconn");
			this.connectionParams = connectionParams;
			keepGoing = true;
		}
		
		//Asks the thread to stop at its next check
		void notifyMustStop() {
			keepGoing = false;
		}
		
		@Override
		public void run() {
			final String hsmDescription = connectionParams.toString();

			log.trace("PeriodicReconnectionThread thread starting for: " + hsmDescription);
			
			// 1000L keeps the multiplication in long, so a large period in seconds does not
			// overflow int.
			final long periodMillis = 1000L * connectionParams.getSocketReconnectPeriod();
			
			// Staggers the first reconnect across the set. For example, a 600 s period with
			// getNumOfHsms() 2 gives 300000 ms for getHsmCount() 0 and 600000 ms for 1.
			// getNumOfHsms() must not be 0, or this division throws.
			long millisToWait = periodMillis * (1 + (long) connectionParams.getHsmCount()) 
											 / connectionParams.getNumOfHsms(); 
			
			while (keepGoing) {
				if (log.isTraceEnabled()) {
					log.trace("Time to next reconnect attempt (millis): " + millisToWait + "  : "  + hsmDescription);
				}
				
				try {
					sleep(millisToWait);
				} catch (InterruptedException x) {
					log.info("PeriodicReconnectionThread interrupted.  Thread will exit for: "
							+ hsmDescription);
					keepGoing = false;
				}
				
				// This block is entered even after an interrupt; keepGoing then prevents the
				// reconnect and the loop exits.
				synchronized (HsmMessageTransfer.this) {
					if (keepGoing) {
						busy = true;
						try {
							reconnect();
						} catch (Exception x) {
							// A failed reconnect is only logged. The next attempt comes a full
							// period later.
							log.warn("Failed to reconnect socket for: " + hsmDescription, x);
						}
						busy = false;
					}
					
					//The first wait time was counteracting starting times of the threads.
					//The rest of the wait times should be evenly distributed in each period.
					millisToWait = periodMillis;
				}
			}
			
			log.trace("PeriodicReconnectionThread thread exiting for: " + hsmDescription);
		}
	}
}
