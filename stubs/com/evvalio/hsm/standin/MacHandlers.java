package com.evvalio.hsm.standin;

import java.security.MessageDigest;

/**
 * Part of the stand-in for the HSM device: MAC, hash, random number and data encryption commands.
 */
final class MacHandlers {

	private MacHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("MA", MacHandlers::generateMac);
		hsm.register("MC", MacHandlers::verifyMac);
		hsm.register("GM", MacHandlers::hash);
	}

	/** The MAC as 8 hex digits: the first half of the CBC-MAC under the TAK. */
	private static String mac(byte[] tak, byte[] data) throws Exception {
		return Crypto.hex(Crypto.mac(tak, data)).substring(0, 8);
	}

	/** MA: TAK (16 hex) | data. */
	private static Reply generateMac(Request request) throws Exception {
		byte[] tak = request.key();
		return Reply.ok().add(mac(tak, request.rest()));
	}

	/** MC: TAK (16 hex) | MAC (8) | data; "01" if the MAC does not match. */
	private static Reply verifyMac(Request request) throws Exception {
		byte[] tak = request.key();
		String mac = request.text(8);
		return mac.equals(mac(tak, request.rest())) ? Reply.ok() : Reply.status("01");
	}

	/**
	 * GM: hash id (2) | data length (5) | data. Id 01 is SHA-1 (as the project writes it); the
	 * stand-in's own choice for the others: 02 MD5, any other SHA-256.
	 */
	private static Reply hash(Request request) throws Exception {
		int id = request.number(2);
		byte[] data = request.bytes(request.number(5));
		String algorithm = id == 1 ? "SHA-1" : id == 2 ? "MD5" : "SHA-256";
		return Reply.ok().add(MessageDigest.getInstance(algorithm).digest(data));
	}
}
