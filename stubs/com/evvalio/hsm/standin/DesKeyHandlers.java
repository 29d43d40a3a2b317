package com.evvalio.hsm.standin;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Part of the stand-in for the HSM device: RG7000 DES key management commands.
 */
final class DesKeyHandlers {

	private DesKeyHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("BI", DesKeyHandlers::generateBdk);
		hsm.register("HA", DesKeyHandlers::generateTak);
		if (hsm.getHsmType() != 9000) {
			hsm.register("A0", DesKeyHandlers::generateKey);
			hsm.register("KO", DesKeyHandlers::importDoubleZpk);
			hsm.register("BU", DesKeyHandlers::lmkKeyCheckValue);
		}
		hsm.register("IA", DesKeyHandlers::generateZpk);
		hsm.register("GI", DesKeyHandlers::importUnderRsa);
		hsm.register("FA", DesKeyHandlers::zmkToLmk);
		hsm.register("FC", DesKeyHandlers::zmkToLmk);
		hsm.register("GC", DesKeyHandlers::lmkToZmk);
		hsm.register("FE", DesKeyHandlers::lmkToZmk);
		hsm.register("YK", DesKeyHandlers::translateToNewLmk);
		hsm.register("KA", DesKeyHandlers::keyCheckValue);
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

	/**
	 * A key field: a scheme letter and its hex digits, or hex digits alone (32 where at least 32
	 * remain, else 16). Returns the key's clear value.
	 */
	private static byte[] key(Request r) {
		if (Character.digit(r.peek(), 16) < 0) {
			return r.key();
		}
		return Crypto.unhex(r.text(r.getData().length - r.position() >= 32 ? 32 : 16));
	}

	/** The key length a scheme letter stands for, or the fallback for none ('0'). */
	private static int length(char scheme, int fallback) {
		switch (scheme) {
		case 'Z':
			return 8;
		case 'U':
		case 'X':
			return 16;
		case 'T':
		case 'Y':
			return 24;
		default:
			return fallback;
		}
	}

	/** The scheme letter to write a key with: the one asked for, else U or T by length. */
	private static char scheme(char asked, byte[] key) {
		return asked != '0' ? asked : key.length == 24 ? 'T' : 'U';
	}

	/** KCV type '1' asks for 6 hex digits, else 16. */
	private static String kcv(byte[] key, char type) throws Exception {
		return Crypto.kcv(key, type == '1' ? 6 : 16);
	}

	/** A0: mode, key type 3, scheme; mode '1' adds the ZMK and its scheme. Key, [key under ZMK], KCV 6. */
	private static Reply generateKey(Request r) throws Exception {
		char mode = r.text(1).charAt(0);
		r.text(3);
		char scheme = r.text(1).charAt(0);
		byte[] key = Crypto.newKey(length(scheme, 16));
		Reply reply = Reply.ok().add(Crypto.keyText(scheme, key));
		if (mode == '1') {
			byte[] zmk = key(r);
			reply.add(Crypto.keyText(r.text(1).charAt(0), Crypto.encrypt(zmk, key)));
		}
		return reply.add(Crypto.kcv(key, 6));
	}

	/** IA: ZMK, [variants], [';' ZMK scheme, LMK scheme, KCV type]. ZPK under ZMK, under LMK, KCV. */
	private static Reply generateZpk(Request r) throws Exception {
		byte[] zmk = key(r);
		r.textUntil(';');
		String options = r.hasMore() ? r.text(3) : "000";
		byte[] zpk = Crypto.newKey(length(options.charAt(1), zmk.length));
		return Reply.ok().add(Crypto.keyText(scheme(options.charAt(0), zpk), Crypto.encrypt(zmk, zpk)))
				.add(Crypto.keyText(scheme(options.charAt(1), zpk), zpk)).add(kcv(zpk, options.charAt(2)));
	}

	/** KO (import mode): mode, key type, ZMK, ZPK under the ZMK. ZPK 32 hex, KCV 16. */
	private static Reply importDoubleZpk(Request r) throws Exception {
		r.text(2);
		byte[] zmk = key(r);
		byte[] zpk = Crypto.decrypt(zmk, key(r));
		return Reply.ok().add(Crypto.hex(zpk)).add(Crypto.kcv(zpk, 16));
	}

	/**
	 * GI: encryption ID, pad mode, key type, length and the key under the RSA public key, ';',
	 * private key flag (99: length and the private key, PKCS#8), [';' ZMK scheme, LMK scheme,
	 * KCV type]. Initialisation value 16, key under LMK, KCV.
	 */
	private static Reply importUnderRsa(Request r) throws Exception {
		r.text(8);
		byte[] encrypted = r.bytes(r.number(4));
		r.text(1);
		if (r.number(2) != 99) {
			return Reply.status("15");
		}
		byte[] privateKey = r.bytes(r.number(4));
		String options = r.hasMore() ? r.text(4).substring(1) : "000";
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
		byte[] key = rsa.doFinal(encrypted);
		return Reply.ok().add(Crypto.hex(Crypto.random(8))).add(Crypto.keyText(scheme(options.charAt(1), key), key))
				.add(kcv(key, options.charAt(2)));
	}

	/** FA, FC: ZMK, key under the ZMK. Key under LMK, KCV 16. */
	private static Reply zmkToLmk(Request r) throws Exception {
		byte[] zmk = key(r);
		byte[] key = Crypto.decrypt(zmk, key(r));
		return Reply.ok().add(Crypto.hex(key)).add(Crypto.kcv(key, 16));
	}

	/** GC, FE: ZMK, key under LMK. Key under the ZMK, KCV 16. */
	private static Reply lmkToZmk(Request r) throws Exception {
		byte[] zmk = key(r);
		byte[] key = key(r);
		return Reply.ok().add(Crypto.hex(Crypto.encrypt(zmk, key))).add(Crypto.kcv(key, 16));
	}

	/** YK: key type (raw), length flag (raw 0: 16, 1: 32), variant, key under the old LMK. Key under the new one. */
	private static Reply translateToNewLmk(Request r) throws Exception {
		r.bytes(1);
		int digits = r.bytes(1)[0] == 0 ? 16 : 32;
		r.text(1);
		return Reply.ok().add(Crypto.hex(Crypto.unhex(r.text(digits))));
	}

	/** KA: key, key type 2, [';' ZMK scheme, LMK scheme, KCV type]. KCV. */
	private static Reply keyCheckValue(Request r) throws Exception {
		byte[] key = key(r);
		r.text(2);
		String options = r.hasMore() ? r.text(4).substring(1) : "000";
		return Reply.ok().add(kcv(key, options.charAt(2)));
	}

	/** BU: variant, LMK pair, length flag ('0': 16, '1': 32), key. KCV 16. */
	private static Reply lmkKeyCheckValue(Request r) throws Exception {
		r.text(2);
		byte[] key = Crypto.unhex(r.text(r.text(1).equals("0") ? 16 : 32));
		return Reply.ok().add(Crypto.kcv(key, 16));
	}
}
