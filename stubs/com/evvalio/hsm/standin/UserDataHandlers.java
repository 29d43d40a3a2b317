package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: user storage commands (LA store, LE read).
 */
final class UserDataHandlers {

	private UserDataHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
