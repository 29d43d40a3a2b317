package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: status and housekeeping commands (NO, NC, RA, BS).
 */
final class StatusHandlers {

	private StatusHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
