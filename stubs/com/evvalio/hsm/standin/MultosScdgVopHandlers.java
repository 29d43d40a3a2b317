package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: MULTOS, SCDG memory block, VOP key and sensitive data commands.
 */
final class MultosScdgVopHandlers {

	private MultosScdgVopHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
