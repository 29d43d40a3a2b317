package com.evvalio.hsm.standin;

/**
 * Part of the stand-in for the HSM device: EMV card data preparation commands (issuer certificate, ICC keys, SDA).
 */
final class EmvHandlers {

	private EmvHandlers() {
	}

	static void register(StandInHsm hsm) {
	}
}
