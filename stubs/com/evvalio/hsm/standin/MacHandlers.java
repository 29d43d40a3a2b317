package com.evvalio.hsm.standin;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Part of the stand-in for the HSM device: MAC, hash, random number and data encryption commands
 * (MA, MC, GM, MQ, YO; on hsmType 9000 also M6, M0, M2, M4, PU). A MAC is the CBC-MAC of
 * Crypto.mac; data is DES or 3DES encrypted in ECB, or in CBC under the request's IV.
 */
final class MacHandlers {

	private MacHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("MA", MacHandlers::generateMac);
		hsm.register("MC", MacHandlers::verifyMac);
		hsm.register("GM", MacHandlers::hash);
		hsm.register("MQ", MacHandlers::largeMessageMac);
		hsm.register("YO", MacHandlers::randomNumber);
		if (hsm.getHsmType() == 9000) {
			hsm.register("M6", MacHandlers::authentication);
			hsm.register("M0", MacHandlers::dataBlock);
			hsm.register("M2", MacHandlers::dataBlock);
			hsm.register("M4", MacHandlers::dataBlock);
			hsm.register("PU", MacHandlers::encryptData);
		}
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

	/**
	 * MQ: block number 1 N | ZAK 16 H | IV 16 H | block length 3 N | block -> MAB 16 H: the CBC
	 * chain over the zero-padded block from the IV, which the next block takes as its IV.
	 */
	private static Reply largeMessageMac(Request r) throws Exception {
		r.text(1);
		byte[] zak = r.key();
		byte[] iv = Crypto.unhex(r.text(16));
		byte[] chain = Crypto.encryptCbc(zak, iv, Crypto.zeroPad(r.bytes(r.number(3))));
		return Reply.ok().add(Crypto.hex(lastBlock(chain)));
	}

	/** YO: length 3 N -> that many random bytes. */
	private static Reply randomNumber(Request r) {
		return Reply.ok().add(Crypto.random(r.number(3)));
	}

	/**
	 * M6: mode 1 ('2': IV follows the key) | input format 1 | algorithm 2 ("03": single DES) | key
	 * type 1 | key usage 3 | key | [IV 16 H] | length 4 H | message -> MAC 16 H.
	 */
	private static Reply authentication(Request r) throws Exception {
		boolean hasIv = r.text(1).equals("2");
		r.text(1);
		boolean singleDes = r.text(2).equals("03");
		r.text(4);
		byte[] key = r.key();
		byte[] iv = hasIv ? Crypto.unhex(r.text(16)) : new byte[8];
		byte[] data = Crypto.zeroPad(r.bytes(Integer.parseInt(r.text(4), 16)));
		for (int i = 0; i < 8; i++) {
			data[i] ^= iv[i];
		}
		return Reply.ok().add(Crypto.hex(Crypto.mac(singleDes ? Arrays.copyOf(key, 8) : key, data)));
	}

	/**
	 * M0 (encrypt), M2 (decrypt), M4 (decrypt under the source key, encrypt under the destination
	 * key): source mode 2 ("01" CBC) | [M4: destination mode 2] | formats 2 | usage 3 | key | [M4:
	 * usage 3 | key] | [source IV 16 H] | [destination IV 16 H] | length 4 H (hex digits) | data H
	 * -> one 16 H IV for each CBC side (the last block of its ciphertext) | length 4 H | result.
	 */
	private static Reply dataBlock(Request r) throws Exception {
		String code = r.getCommandCode();
		boolean srcCbc = r.text(2).equals("01");
		boolean destCbc = code.equals("M4") && r.text(2).equals("01");
		r.text(2);
		r.text(3);
		byte[] srcKey = r.key();
		byte[] destKey = null;
		if (code.equals("M4")) {
			r.text(3);
			destKey = r.key();
		}
		byte[] srcIv = srcCbc ? Crypto.unhex(r.text(16)) : null;
		byte[] destIv = destCbc ? Crypto.unhex(r.text(16)) : null;
		byte[] data = Crypto.unhex(r.text(Integer.parseInt(r.text(4), 16)));
		Reply reply = Reply.ok();
		byte[] result;
		if (code.equals("M0")) {
			result = srcCbc ? Crypto.encryptCbc(srcKey, srcIv, data) : Crypto.encrypt(srcKey, data);
			if (srcCbc) {
				reply.add(Crypto.hex(lastBlock(result)));
			}
		} else {
			result = srcCbc ? Crypto.decryptCbc(srcKey, srcIv, data) : Crypto.decrypt(srcKey, data);
			if (srcCbc) {
				reply.add(Crypto.hex(lastBlock(data)));
			}
		}
		if (destKey != null) {
			result = destCbc ? Crypto.encryptCbc(destKey, destIv, result) : Crypto.encrypt(destKey, result);
			if (destCbc) {
				reply.add(Crypto.hex(lastBlock(result)));
			}
		}
		return reply.add(String.format("%04X", result.length)).add(result);
	}

	/**
	 * PU: key flag 1 | key | mode 1 ('1' CBC) | [IV 16 H] | length 3 N | data -> the encrypted data.
	 */
	private static Reply encryptData(Request r) throws Exception {
		r.text(1);
		byte[] key = r.key();
		boolean cbc = r.text(1).equals("1");
		byte[] iv = cbc ? Crypto.unhex(r.text(16)) : null;
		byte[] data = r.bytes(r.number(3));
		return Reply.ok().add(cbc ? Crypto.encryptCbc(key, iv, data) : Crypto.encrypt(key, data));
	}

	private static byte[] lastBlock(byte[] data) {
		return Arrays.copyOfRange(data, data.length - 8, data.length);
	}
}
