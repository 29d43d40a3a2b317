package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: RSA key and signature commands.
 */
final class RsaHandlers {

	private RsaHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
