package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureModuleStatus;

/**
 * Data object which encapsulates the status response from the HSM.
 */
public class HSMStatus implements SecureModuleStatus {
	private HsmStatusResponse statusResp;

	/**
	 * Constructs an object encapsulating the response message passed in.
	 */
	public HSMStatus(HsmStatusResponse statusResp) {
		// The response is held as given and not checked for null; toString relies on it being set.
		this.statusResp = statusResp;
	}

	/**
	 * Returns a nicely formatted string describing the HSM status
	 */
	public String toString() {
		return statusResp.toString();
	}
}
