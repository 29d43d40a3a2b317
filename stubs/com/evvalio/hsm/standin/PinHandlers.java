package com.evvalio.hsm.standin;

import java.util.Arrays;

/**
 * Part of the stand-in for the HSM device: PIN and card verification value commands (BA, NG, JA,
 * JE, JG, ZE/ZI, DG, ZS/XM, CC, CW). There is no LMK: a PIN "under the LMK" is the clear PIN padded
 * with 'F' to its width (the PIN length plus one, or the reply's fixed width); a PIN block under a
 * ZPK is the clear ISO format-0 block ECB-encrypted under the ZPK.
 */
final class PinHandlers {

	private PinHandlers() {
	}

	static void register(StandInHsm hsm) {
		boolean rg8000 = hsm.getHsmType() == 8000 || hsm.getHsmType() == 250;

		// BA: PIN | account 12 -> PIN under LMK
		hsm.register("BA", r -> {
			String pin = r.text(r.getData().length - 12);
			return Reply.ok().add(underLmk(pin, pin.length() + 1));
		});

		// NG: account 12 | PIN under LMK -> clear PIN | reference number 12 (the account)
		hsm.register("NG", r -> {
			String account = r.text(12);
			return Reply.ok().add(clear(new String(r.rest()))).add(account);
		});

		// JA: account 12 | [PIN length 2 N] -> a random PIN (4 digits by default) under LMK
		hsm.register("JA", r -> {
			r.text(12);
			int length = r.hasMore() ? r.number(2) : 4;
			StringBuilder pin = new StringBuilder();
			while (pin.length() < length) {
				pin.append(Crypto.RANDOM.nextInt(10));
			}
			return Reply.ok().add(underLmk(pin.toString(), length + 1));
		});

		// JE: ZPK 32 H | PIN block 16 H | format 2 N | account 12 -> PIN under LMK
		hsm.register("JE", PinHandlers::zpkToLmk);

		// ZS (XM on 8000/250): mode 1 N, then as JE
		hsm.register(rg8000 ? "XM" : "ZS", r -> {
			r.text(1);
			return zpkToLmk(r);
		});

		// JG: ZPK | format 2 N | account 12 | PIN under LMK -> PIN block under the ZPK, 16 H
		hsm.register("JG", r -> {
			byte[] zpk = r.key();
			r.text(2);
			String account = r.text(12);
			byte[] block = Crypto.pinBlock(clear(new String(r.rest())), account);
			return Reply.ok().add(Crypto.hex(Crypto.encrypt(zpk, block)));
		});

		// ZE (ZI on 8000/250): mode 1 | ZPK | PIN block 16 H | format 2 N | account 12 | output key
		// flag 1 N | output format 2 N -> 8 bytes: the PIN block under the ZPK (flag 1) or the PIN
		// under LMK (flag 0)
		hsm.register(rg8000 ? "ZI" : "ZE", r -> {
			r.text(1);
			String keyText = r.text(r.getData().length - 34);
			byte[] zpk = Crypto.unhex(keyText.substring(keyText.length() % 2));
			byte[] block = Crypto.decrypt(zpk, Crypto.unhex(r.text(16)));
			r.text(2);
			String account = r.text(12);
			String pin = Crypto.pinFromBlock(block, account);
			if (r.number(1) == 0) {
				return Reply.ok().add(underLmk(pin, 8));
			}
			return Reply.ok().add(Crypto.encrypt(zpk, Crypto.pinBlock(pin, account)));
		});

		// DG: PVK 32 H | PIN under LMK 5 | account 12 | PVKI 1 N -> PVV 4 N: the account's last 11
		// digits, the PVKI and the PIN's first 4 digits, encrypted under the PVK and decimalised
		hsm.register("DG", r -> {
			byte[] pvk = Crypto.unhex(r.text(32));
			String pin = clear(r.text(5));
			String account = r.text(12);
			String data = account.substring(1) + r.text(1) + pin.substring(0, 4);
			return Reply.ok().add(decimalise(Crypto.encrypt(pvk, Crypto.unhex(data)), 4));
		});

		// CW: CVK (32 H, or scheme letter and hex) | PAN | ';' | expiry | service code -> CVV 3 N:
		// the digits zero padded to 32, the first half encrypted under the CVK's left half, XORed
		// with the second half, encrypted under the whole CVK and decimalised
		hsm.register("CW", r -> {
			byte[] cvk = Character.digit(r.peek(), 16) < 0 ? r.key() : Crypto.unhex(r.text(32));
			String digits = r.textUntil(';') + new String(r.rest());
			byte[] data = Crypto.unhex((digits + "00000000000000000000000000000000").substring(0, 32));
			byte[] x = Crypto.encrypt(Arrays.copyOf(cvk, 8), Arrays.copyOf(data, 8));
			for (int i = 0; i < 8; i++) {
				x[i] ^= data[8 + i];
			}
			return Reply.ok().add(decimalise(Crypto.encrypt(cvk, x), 3));
		});

		// CC (hsmType 9000 only): source ZPK | destination ZPK | max PIN length 2 N | PIN block 16 H |
		// source format 2 N | destination format 2 N | account 12 [| %LMK] -> PIN length 2 N | PIN
		// block under the destination ZPK 16 H | destination format 2 N
		if (hsm.getHsmType() == 9000) {
			hsm.register("CC", r -> {
				byte[] from = r.key();
				byte[] to = r.key();
				r.text(2);
				byte[] block = Crypto.decrypt(from, Crypto.unhex(r.text(16)));
				r.text(2);
				String format = r.text(2);
				String account = r.text(12);
				String pin = Crypto.pinFromBlock(block, account);
				String out = Crypto.hex(Crypto.encrypt(to, Crypto.pinBlock(pin, account)));
				return Reply.ok().addN(pin.length(), 2).add(out).add(format);
			});
		}
	}

	/** ZPK 32 H | PIN block 16 H | format 2 N | account 12 -> PIN under LMK. */
	private static Reply zpkToLmk(Request r) throws Exception {
		byte[] zpk = Crypto.unhex(r.text(32));
		byte[] block = Crypto.decrypt(zpk, Crypto.unhex(r.text(16)));
		r.text(2);
		String pin = Crypto.pinFromBlock(block, r.text(12));
		return Reply.ok().add(underLmk(pin, pin.length() + 1));
	}

	private static String underLmk(String pin, int width) {
		StringBuilder s = new StringBuilder(pin);
		while (s.length() < width) {
			s.append('F');
		}
		return s.toString();
	}

	private static String clear(String pinUnderLmk) {
		return pinUnderLmk.replaceAll("F+$", "");
	}

	/** The hex digits 0-9 in order, then A-F as 0-5, cut to n digits. */
	private static String decimalise(byte[] bytes, int n) {
		String hex = Crypto.hex(bytes);
		StringBuilder digits = new StringBuilder();
		for (char c : hex.toCharArray()) {
			if (c <= '9') {
				digits.append(c);
			}
		}
		for (char c : hex.toCharArray()) {
			if (c > '9') {
				digits.append(c - 'A');
			}
		}
		return digits.substring(0, n);
	}
}
