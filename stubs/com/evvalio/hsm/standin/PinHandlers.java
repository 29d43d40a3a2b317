package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: PIN and card verification value commands.
 */
final class PinHandlers {

	private PinHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
