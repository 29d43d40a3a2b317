package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: PS9000 key management commands (hsmType 9000).
 */
final class Ps9000KeyHandlers {

	private Ps9000KeyHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
