package com.evvalio.hsm.standin;

import java.util.Arrays;

/**
 * Part of the stand-in for the HSM device: MULTOS, SCDG memory block, VOP key and sensitive data commands.
 */
final class MultosScdgVopHandlers {

	/** The reply to an ALU generator sub-command that the stand-in does not know (0x60). */
	private static final String UNKNOWN_SUB_COMMAND = "60";

	private MultosScdgVopHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("ZO", request -> aluGenerator(hsm, request));
		hsm.register("YM", MultosScdgVopHandlers::vopGenerateKey);
	}

	/** ZO: mode '1' | sub-command (2 hex) | sub-command data. The reply does not echo the sub-command. */
	private static Reply aluGenerator(StandInHsm hsm, Request request) {
		request.text(1);
		switch (request.text(2)) {
		case "01":
			return allocateMemory(hsm, request);
		default:
			return Reply.status(UNKNOWN_SUB_COMMAND);
		}
	}

	/** ZO/01: size (b2) | fill (b1). Reply: 0x02, memory not tamper-protected. */
	private static Reply allocateMemory(StandInHsm hsm, Request request) {
		byte[] size = request.bytes(2);
		byte[] memory = new byte[(size[0] & 0xFF) << 8 | (size[1] & 0xFF)];
		Arrays.fill(memory, request.bytes(1)[0]);
		hsm.scdgMemory = memory;
		return Reply.ok().add(new byte[] { 0x02 });
	}

	/** YM: key type (1) | key length (1: single, 2: double) | variant (1). Reply: the new key as hex. */
	private static Reply vopGenerateKey(Request request) {
		request.number(1);
		int length = request.number(1);
		return Reply.ok().add(Crypto.hex(Crypto.newKey(length == 2 ? 16 : 8)));
	}
}
