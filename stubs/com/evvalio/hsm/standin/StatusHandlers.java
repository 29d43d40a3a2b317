package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: status and housekeeping commands (NO, NC, RA, BS).
 */
final class StatusHandlers {

	/** The stand-in has no LMK; this check value is drawn once per process in its place. */
	private static final String LMK_CHECK = Crypto.hex(Crypto.random(8));

	private static final String FIRMWARE = "0007-E000";

	private StatusHandlers() {
	}

	static void register(StandInHsm hsm) {
		boolean rg8000 = hsm.getHsmType() == 8000;
		hsm.register("NO", r -> status(r, rg8000));
		hsm.register("NC", StatusHandlers::diagnostics);
		hsm.register("RA", StatusHandlers::cancelAuthorisedState);
		hsm.register("BS", StatusHandlers::eraseKeyChangeStorage);
	}

	/**
	 * NO: mode "00" basic status (buffer 16k, TCP, 4 sockets, firmware, no DSP; hsmType 8000 has no
	 * socket count), "01" LMK check.
	 */
	private static Reply status(Request request, boolean rg8000) {
		if (request.text(2).equals("01")) {
			return Reply.ok().add(LMK_CHECK);
		}
		return Reply.ok().add("21" + (rg8000 ? "" : "4") + FIRMWARE + "0" + "0000");
	}

	/** NC: LMK check (16) and firmware number (9). */
	private static Reply diagnostics(Request request) {
		return Reply.ok().add(LMK_CHECK + FIRMWARE);
	}

	/** RA: no fields, no data (the stand-in holds no authorised state to cancel). */
	private static Reply cancelAuthorisedState(Request request) {
		return Reply.ok();
	}

	/** BS: no fields, no data (the stand-in keeps no key change storage to erase). */
	private static Reply eraseKeyChangeStorage(Request request) {
		return Reply.ok();
	}
}
