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
		hsm.register("NO", StatusHandlers::status);
		hsm.register("NC", StatusHandlers::diagnostics);
	}

	/** NO: mode "00" basic status (buffer 16k, TCP, 4 sockets, firmware, no DSP), "01" LMK check. */
	private static Reply status(Request request) {
		if (request.text(2).equals("01")) {
			return Reply.ok().add(LMK_CHECK);
		}
		return Reply.ok().add("214" + FIRMWARE + "0" + "0000");
	}

	/** NC: LMK check (16) and firmware number (9). */
	private static Reply diagnostics(Request request) {
		return Reply.ok().add(LMK_CHECK + FIRMWARE);
	}
}
