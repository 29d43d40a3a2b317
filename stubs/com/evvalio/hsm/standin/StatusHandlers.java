package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: status and housekeeping commands (NO, NC, RA, BS).
 */
final class StatusHandlers {

	private StatusHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("RA", StatusHandlers::cancelAuthorisedState);
		hsm.register("BS", StatusHandlers::eraseKeyChangeStorage);
	}

	// RA: no fields -> no data (the stand-in holds no authorised state to cancel)
	private static Reply cancelAuthorisedState(Request request) {
		return Reply.ok();
	}

	// BS: no fields -> no data (the stand-in keeps no key change storage to erase)
	private static Reply eraseKeyChangeStorage(Request request) {
		return Reply.ok();
	}
}
