package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: RG7000 DES key management commands.
 */
final class DesKeyHandlers {

	private DesKeyHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("BI", DesKeyHandlers::generateBdk);
		hsm.register("HA", DesKeyHandlers::generateTak);
	}

	/** BI: a new double-length BDK under the LMK. */
	private static Reply generateBdk(Request request) {
		return Reply.ok().add(Crypto.keyText('U', Crypto.newKey(16)));
	}

	/** HA: a new single-length TAK under the TMK (16 hex) and under the LMK (16 hex). */
	private static Reply generateTak(Request request) throws Exception {
		byte[] tmk = request.key();
		byte[] tak = Crypto.newKey(8);
		return Reply.ok().add(Crypto.hex(Crypto.encrypt(tmk, tak))).add(Crypto.hex(tak));
	}
}
