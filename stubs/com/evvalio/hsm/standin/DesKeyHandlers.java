package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: RG7000 DES key management commands.
 */
final class DesKeyHandlers {

	private DesKeyHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
