package com.evvalio.securecrypto;

/**
 * How to reach one HSM of a set.
 */
public interface HsmConnectionParams {

	/** The HSM model code: 9000, 8000, 250 or 7000. */
	int getHsmType();

	String getIp();

	int getPort();

	boolean isUseKeepAlive();

	/** Read timeout in seconds; 0 waits forever. */
	int getSocketReadTimeout();

	/** Period in seconds of the automatic disconnect and reconnect; 0 or less disables it. */
	int getSocketReconnectPeriod();

	/** The 0-based index of this HSM within its set. */
	int getHsmCount();

	/** The number of HSMs in the set. */
	int getNumOfHsms();
}
