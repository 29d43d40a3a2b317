package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: MAC, hash, random number and data encryption commands.
 */
final class MacHandlers {

	private MacHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
