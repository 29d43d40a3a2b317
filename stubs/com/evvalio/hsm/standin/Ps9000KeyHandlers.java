package com.evvalio.hsm.standin;

import java.util.Arrays;

/**
 * Part of the stand-in for the HSM device: PS9000 key management commands (hsmType 9000).
 */
final class Ps9000KeyHandlers {

	private Ps9000KeyHandlers() {
	}

	static void register(StandInHsm hsm) {
		if (hsm.getHsmType() != 9000) {
			return;
		}

		// Generate key: mode, key type, scheme [";0" ZMK '?'] [key block]; a new key, also under
		// the ZMK in mode '1', and its check value.
		hsm.register("A0", request -> {
			char mode = request.text(1).charAt(0);
			request.text(3);
			char scheme = request.text(1).charAt(0);
			byte[] key = Crypto.newKey(scheme == 'Z' ? 8 : scheme == 'U' || scheme == 'X' ? 16 : 24);
			Reply reply = Reply.ok().add(Crypto.keyText(scheme, key));
			if (mode == '1') {
				request.text(2);
				reply.add(Crypto.keyText(scheme, Crypto.encrypt(request.key(), key)));
			}
			return reply.add(Crypto.kcv(key, 6));
		});

		// Form key: count, key type, scheme, components; the key is the XOR of the components.
		hsm.register("A4", request -> {
			int count = request.number(1);
			request.text(3);
			char scheme = request.text(1).charAt(0);
			byte[] key = request.key();
			for (int i = 1; i < count; i++) {
				byte[] component = request.key();
				for (int j = 0; j < key.length; j++) {
					key[j] ^= component[j];
				}
			}
			return Reply.ok().add(Crypto.keyText(scheme, key)).add(Crypto.kcv(key, 6));
		});

		// Import key: key type, ZMK, key under the ZMK, scheme; the key under the LMK (clear).
		hsm.register("A6", request -> {
			request.text(3);
			byte[] zmk = request.key();
			byte[] key = Crypto.decrypt(zmk, request.key());
			char scheme = request.text(1).charAt(0);
			return Reply.ok().add(Crypto.keyText(scheme, key)).add(Crypto.kcv(key, 6));
		});

		// Export key: key type, ZMK, key, scheme; the key under the ZMK.
		hsm.register("A8", request -> {
			request.text(3);
			byte[] zmk = request.key();
			byte[] key = request.key();
			char scheme = request.text(1).charAt(0);
			return Reply.ok().add(Crypto.keyText(scheme, Crypto.encrypt(zmk, key))).add(Crypto.kcv(key, 6));
		});

		// Export under KEK: key type, key, KEK, scheme; binary reply: [scheme] key under KEK, KCV 3 B.
		hsm.register("K8", request -> {
			request.text(3);
			byte[] key = request.key();
			byte[] kek = request.key();
			char scheme = request.text(1).charAt(0);
			Reply reply = Reply.ok();
			if (scheme != 'Z') {
				reply.add(new byte[] { (byte) scheme });
			}
			return reply.add(Crypto.encrypt(kek, key)).add(Crypto.unhex(Crypto.kcv(key, 6)));
		});

		// KCV of a key under the LMK: key category, key type, length flag, key; 16 hex digits.
		hsm.register("BU", request -> {
			request.text(3);
			return Reply.ok().add(Crypto.kcv(request.key(), 16));
		});

		// Derive card unique keys: RKU, MK, method, data ';' KEK 'X' '1'. Methods A, B, C: the
		// ENC, MAC and DEC keys as 'X' + key under KEK + KCV 3 B; methods 2, 3: one 16- or 24-byte key.
		hsm.register("KI", request -> {
			request.text(3);
			byte[] mk = request.key();
			char method = request.text(1).charAt(0);
			String data = method == 'C' ? Crypto.hex(request.bytes(6))
					: "0000000000000000" + (method == '2' || method == '3' ? request.text(20) : request.textUntil(';'));
			if (method != 'A' && method != 'B') {
				request.text(1);
			}
			byte[] kek = request.key();
			Reply reply = Reply.ok();
			if (method == '2' || method == '3') {
				// key = MK(d) | MK(d ^ FF..) [| MK(d ^ 0F..)], d = the data's last 16 digits
				byte[] d = Crypto.unhex(data.substring(data.length() - 16));
				byte[] key = new byte[method == '2' ? 16 : 24];
				int[] masks = { 0x00, 0xFF, 0x0F };
				for (int i = 0; i < key.length / 8; i++) {
					System.arraycopy(Crypto.encrypt(mk, xor(d, masks[i])), 0, key, 8 * i, 8);
				}
				return reply.add(method == '2' ? "X" : "Y").add(Crypto.encrypt(kek, key))
						.add(Crypto.unhex(Crypto.kcv(key, 6)));
			}
			// EMV CPS style: key i = MK(d6 F0 0i) | MK(d6 0F 0i); d6: the 6 bytes (C) or last 12 digits
			String d6 = data.substring(data.length() - 12);
			for (int i = 1; i <= 3; i++) {
				byte[] left = Crypto.encrypt(mk, Crypto.unhex(d6 + "F00" + i));
				byte[] right = Crypto.encrypt(mk, Crypto.unhex(d6 + "0F0" + i));
				byte[] key = Arrays.copyOf(left, 16);
				System.arraycopy(right, 0, key, 8, 8);
				reply.add("X").add(Crypto.encrypt(kek, key)).add(Crypto.unhex(Crypto.kcv(key, 6)));
			}
			return reply;
		});

		// Translate key scheme: key type, key (32, 33 or 49 chars), scheme; the key in that scheme.
		hsm.register("B0", request -> {
			request.text(3);
			String rest = new String(request.rest());
			String hex = rest.substring(rest.length() % 2 == 0 ? 1 : 0, rest.length() - 1);
			return Reply.ok().add(rest.charAt(rest.length() - 1) + hex);
		});

		// Migrate to the new LMK: "FF", length flag, key ';' RKU; the same key (there is no LMK).
		hsm.register("BW", request -> {
			request.text(3);
			char scheme = request.peek();
			return Reply.ok().add(Crypto.keyText(scheme, request.key()));
		});
	}

	/** The block with each byte XORed with the value. */
	private static byte[] xor(byte[] block, int value) {
		byte[] b = block.clone();
		for (int i = 0; i < b.length; i++) {
			b[i] ^= value;
		}
		return b;
	}
}
