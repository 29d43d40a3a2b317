package com.evvalio.hsm.standin;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Part of the stand-in for the HSM device: MULTOS, SCDG memory block, VOP key and sensitive data commands.
 * VOP keys travel as hex text (16 or 32 digits), SCDG keys and data as binary; a key "under the LMK" is
 * its clear value.
 */
final class MultosScdgVopHandlers {

	/** The reply to an ALU generator sub-command that the stand-in does not know (0x60). */
	private static final String UNKNOWN_SUB_COMMAND = "60";

	/** The key that MULTOS key MACs are computed under, in place of the device's LMK pair. */
	private static final byte[] MULTOS_MAC_KEY = Crypto.newKey(16);

	private MultosScdgVopHandlers() {
	}

	static void register(StandInHsm hsm) {
		boolean rg8000 = hsm.getHsmType() == 8000 || hsm.getHsmType() == 250;
		hsm.register(rg8000 ? "XO" : "ZQ", MultosScdgVopHandlers::importHashModulus);
		hsm.register(rg8000 ? "ZE" : "XY", MultosScdgVopHandlers::importMultosCaKey);
		hsm.register(rg8000 ? "XI" : "ZM", MultosScdgVopHandlers::asymmetricHash);
		hsm.register("ZG", MultosScdgVopHandlers::translateKtu);
		if (hsm.getHsmType() == 9000) {
			hsm.register("I6", MultosScdgVopHandlers::translateMultos9000);
		}
		hsm.register(rg8000 ? "XK" : "ZO", request -> aluGenerator(hsm, request));
		hsm.register("YM", MultosScdgVopHandlers::vopGenerateKey);
		hsm.register("ZA", request -> vopImportExport(request, false));
		hsm.register("YW", request -> vopImportExport(request, true));
		hsm.register("YY", request -> vopEncryptDecrypt(request, true));
		hsm.register("ZC", request -> vopEncryptDecrypt(request, false));
		hsm.register("YS", MultosScdgVopHandlers::vopDeriveKey);
		hsm.register("YU", MultosScdgVopHandlers::translateSensitiveData);
		hsm.register("YE", MultosScdgVopHandlers::recoverData);
	}

	/** The 4-byte MAC of a MULTOS key. */
	private static byte[] multosMac(byte[] key) throws Exception {
		return Arrays.copyOf(Crypto.mac(MULTOS_MAC_KEY, key), 4);
	}

	/** ZQ/XO: mode (1) | modulus length (2 hex) | modulus | ';' | [auth]. Reply: modulus | MAC (4). */
	private static Reply importHashModulus(Request request) throws Exception {
		request.text(1);
		byte[] modulus = request.bytes(Integer.parseInt(request.text(2), 16));
		return Reply.ok().add(modulus).add(multosMac(modulus));
	}

	/** XY/ZE: version (1) | length (3) | TKCK_PK | ';' | [auth]. Reply: length 4 + n (3) | MAC (4) | TKCK_PK. */
	private static Reply importMultosCaKey(Request request) throws Exception {
		request.text(1);
		byte[] tkck = request.bytes(request.number(3));
		return Reply.ok().addN(4 + tkck.length, 3).add(multosMac(tkck)).add(tkck);
	}

	/** A decimal field of n digits at pos, or -1 where there is none. */
	private static int number(byte[] d, int pos, int n) {
		if (pos + n > d.length) {
			return -1;
		}
		String s = new String(d, pos, n);
		return s.chars().allMatch(Character::isDigit) ? Integer.parseInt(s) : -1;
	}

	/**
	 * ZM/XI: '0' | MAC (4) | public key | ';' | chain length (2) | chain | ';' | data length (5) | data.
	 * The key has no length field: it ends at the first ';' after which the fields fill the rest.
	 * Reply: SHA-1 of chain value and data (the stand-in's plain hash); "01" if the key's MAC fails.
	 */
	private static Reply asymmetricHash(Request request) throws Exception {
		byte[] d = request.getData();
		for (int p = 5; p < d.length; p++) {
			int chain = number(d, p + 1, 2);
			int q = p + 3 + chain;
			if (d[p] == ';' && chain >= 0 && q + 6 <= d.length && d[q] == ';' && number(d, q + 1, 5) == d.length - q - 6) {
				if (!Arrays.equals(multosMac(Arrays.copyOfRange(d, 5, p)), Arrays.copyOfRange(d, 1, 5))) {
					return Reply.status("01");
				}
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(d, p + 3, chain);
				sha1.update(d, q + 6, d.length - q - 6);
				return Reply.ok().add(sha1.digest());
			}
		}
		throw new IllegalArgumentException("no chain value field");
	}

	/**
	 * ZG: KEK (32 hex) | version (1) | KTU length (3) | KTU | ';' | certificate length (3) | certificate | ';' |
	 * MAC (4) | TKCK_PK. Reply: length (3) | the KTU encrypted under the KEK; "01" if the TKCK_PK's MAC fails.
	 */
	private static Reply translateKtu(Request request) throws Exception {
		byte[] kek = Crypto.unhex(request.text(32));
		request.text(1);
		byte[] ktu = request.bytes(request.number(3));
		request.text(1);
		request.bytes(request.number(3));
		request.text(1);
		byte[] mac = request.bytes(4);
		if (!Arrays.equals(multosMac(request.rest()), mac)) {
			return Reply.status("01");
		}
		byte[] translated = Crypto.encrypt(kek, Crypto.zeroPad(ktu));
		return Reply.ok().addN(translated.length, 3).add(translated);
	}

	/**
	 * I6 (PS9000): version (1) | key (key text) | KTU length (3) | KTU | ';' | MAC | TKCK_PK | ';' | certificate
	 * length (3) | certificate | ';'. Reply, as for ZG: length (3) | the KTU encrypted under the key.
	 */
	private static Reply translateMultos9000(Request request) throws Exception {
		request.bytes(1);
		byte[] key = request.key();
		byte[] translated = Crypto.encrypt(key, Crypto.zeroPad(request.bytes(request.number(3))));
		return Reply.ok().addN(translated.length, 3).add(translated);
	}

	/** A 2-byte big-endian binary field. */
	private static int b2(Request request) {
		byte[] b = request.bytes(2);
		return (b[0] & 0xFF) << 8 | (b[1] & 0xFF);
	}

	private static byte[] b2(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/** ZO/XK: mode '1' | sub-command (2 hex) | sub-command data. The reply does not echo the sub-command. */
	private static Reply aluGenerator(StandInHsm hsm, Request request) throws Exception {
		request.text(1);
		switch (request.text(2)) {
		case "01":
			return allocateMemory(hsm, request);
		case "02":
			return loadData(hsm, request, false);
		case "03":
			return loadData(hsm, request, true);
		case "04":
			return checksum(hsm, request);
		case "05":
			return Reply.ok().add(Crypto.newKey(request.bytes(1)[0] == 2 ? 16 : 8));
		case "06":
			return encryptMemory(hsm, request);
		case "07":
			byte[] moved = memory(hsm, request);
			System.arraycopy(moved, 0, hsm.scdgMemory, b2(request), moved.length);
			return Reply.ok();
		case "08":
			hsm.scdgMemory = new byte[0];
			return Reply.ok();
		case "09":
			return hashMemory(hsm, request);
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

	/**
	 * 02: offset (b2) | length (b2) | data; 03: offset (b2) | type (b1) | [0x02 for type 5] | length (b2) | data |
	 * [';' variant]. Cipher text "under the LMK" is its clear value. Reply: the count loaded (b2).
	 */
	private static Reply loadData(StandInHsm hsm, Request request, boolean cipherText) {
		int offset = b2(request);
		if (cipherText && request.bytes(1)[0] == 5) {
			request.bytes(1);
		}
		byte[] data = request.bytes(b2(request));
		System.arraycopy(data, 0, hsm.scdgMemory, offset, data.length);
		return Reply.ok().add(b2(data.length));
	}

	/** The memory block's bytes at offset (b2), length (b2). */
	private static byte[] memory(StandInHsm hsm, Request request) {
		int offset = b2(request);
		return Arrays.copyOfRange(hsm.scdgMemory, offset, offset + b2(request));
	}

	/** 04: offset | length | method (b1) | IV (4). Reply: the IV plus the sum of the bytes, 4 bytes big-endian. */
	private static Reply checksum(StandInHsm hsm, Request request) {
		byte[] data = memory(hsm, request);
		request.bytes(1);
		int sum = new BigInteger(1, request.bytes(4)).intValue();
		for (byte b : data) {
			sum += b & 0xFF;
		}
		return Reply.ok().add(new byte[] { (byte) (sum >> 24), (byte) (sum >> 16), (byte) (sum >> 8), (byte) sum });
	}

	/**
	 * 06: offset | length | method (b1: 1, 2 ECB, 3 CBC zero IV, 4 CBC IV) | key type (b1) | key (binary) |
	 * [IV (8) for method 4]. Reply: length (b2) | the zero-padded bytes encrypted under the key.
	 */
	private static Reply encryptMemory(StandInHsm hsm, Request request) throws Exception {
		byte[] data = Crypto.zeroPad(memory(hsm, request));
		int method = request.bytes(1)[0];
		request.bytes(1);
		byte[] rest = request.rest();
		int keyLength = method == 4 ? rest.length - 8 : rest.length;
		byte[] key = Arrays.copyOf(rest, keyLength);
		byte[] encrypted = method < 3 ? Crypto.encrypt(key, data)
				: Crypto.encryptCbc(key, method == 4 ? Arrays.copyOfRange(rest, keyLength, rest.length) : new byte[8], data);
		return Reply.ok().add(b2(encrypted.length)).add(encrypted);
	}

	/**
	 * 09: offset | length | mode (b1) | method (b1) | IV length (b2) | IV | [byte count (b2)]. Reply: length (b2) |
	 * SHA-1 of the IV (the chaining value, empty for a first or only block) and the bytes.
	 */
	private static Reply hashMemory(StandInHsm hsm, Request request) throws Exception {
		byte[] data = memory(hsm, request);
		request.bytes(2);
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(request.bytes(b2(request)));
		byte[] hash = sha1.digest(data);
		return Reply.ok().add(b2(hash.length)).add(hash);
	}

	/** YM: key type (1) | key length (1: 0 single, 1 double) | variant (1). Reply: the new key as hex. */
	private static Reply vopGenerateKey(Request request) {
		request.number(1);
		int length = request.number(1);
		return Reply.ok().add(Crypto.hex(Crypto.newKey(length == 1 ? 16 : 8)));
	}

	/** A VOP key: length flag (1: 0 single, 1 double) read before it, then 16 or 32 hex digits. */
	private static byte[] vopKey(Request request, int lengthFlag) {
		return Crypto.unhex(request.text(lengthFlag == 0 ? 16 : 32));
	}

	/** Encrypts or decrypts whole blocks, ECB or (mode 1) CBC. */
	private static byte[] crypt(boolean encrypt, int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		if (mode == 1) {
			return encrypt ? Crypto.encryptCbc(key, iv, data) : Crypto.decryptCbc(key, iv, data);
		}
		return encrypt ? Crypto.encrypt(key, data) : Crypto.decrypt(key, data);
	}

	/**
	 * ZA (import) and YW (export): mode (1) | KEK length flag (1) | KEK | [IV (8), CBC] | key type (1) | key length
	 * flag (1) | variant (1) | key. Import decrypts the key under the KEK, export encrypts it; reply: the key (hex).
	 */
	private static Reply vopImportExport(Request request, boolean export) throws Exception {
		int mode = request.number(1);
		byte[] kek = vopKey(request, request.number(1));
		byte[] iv = mode == 1 ? request.bytes(8) : null;
		request.number(1);
		int lengthFlag = request.number(1);
		request.number(1);
		return Reply.ok().add(Crypto.hex(crypt(export, mode, kek, iv, vopKey(request, lengthFlag))));
	}

	/**
	 * YY (encrypt) and ZC (decrypt): mode (1) | key length flag (1) | variant (1) | LMK pair (1) | key | [IV (8),
	 * CBC] | data length (3) | data. Reply: the data (zero padded when encrypting) encrypted or decrypted.
	 */
	private static Reply vopEncryptDecrypt(Request request, boolean encrypt) throws Exception {
		int mode = request.number(1);
		int lengthFlag = request.number(1);
		request.text(2);
		byte[] key = vopKey(request, lengthFlag);
		byte[] iv = mode == 1 ? request.bytes(8) : null;
		byte[] data = request.bytes(request.number(3));
		return Reply.ok().add(crypt(encrypt, mode, key, iv, encrypt ? Crypto.zeroPad(data) : data));
	}

	/**
	 * YS: mode (1) | key type (1 hex) | key length flag (1) | variant in, out (2) | derivation LMK (1) | key | two
	 * blocks, ';' between: data length (3) | [IV (8), CBC] | data. Reply: the key derived as the encryption of
	 * each block's data under the key, one after the other (hex).
	 */
	private static Reply vopDeriveKey(Request request) throws Exception {
		int mode = request.number(1);
		request.text(1);
		int lengthFlag = request.number(1);
		request.text(3);
		byte[] key = vopKey(request, lengthFlag);
		StringBuilder derived = new StringBuilder();
		for (int block = 0; block < 2; block++) {
			int length = request.number(3);
			if (length > 0) {
				byte[] iv = mode == 1 ? request.bytes(8) : null;
				derived.append(Crypto.hex(crypt(true, mode, key, iv, Crypto.zeroPad(request.bytes(length)))));
			}
			if (block == 0) {
				request.text(1);
			}
		}
		return Reply.ok().add(derived.toString());
	}

	/**
	 * YU: chaining (2: decryption, encryption; '0' ECB, '1' CBC) | length flags (2) | decryption key type,
	 * variant (2) | key | [IV (8)] | encryption key type, variant (2) | key | [IV (8)] | data length (3) | data.
	 * Reply: the data decrypted under the first key and encrypted under the second.
	 */
	private static Reply translateSensitiveData(Request request) throws Exception {
		int decMode = request.number(1);
		int encMode = request.number(1);
		int decLength = request.number(1);
		int encLength = request.number(1);
		request.text(2);
		byte[] decKey = vopKey(request, decLength);
		byte[] decIv = decMode == 1 ? request.bytes(8) : null;
		request.text(2);
		byte[] encKey = vopKey(request, encLength);
		byte[] encIv = encMode == 1 ? request.bytes(8) : null;
		byte[] clear = crypt(false, decMode, decKey, decIv, request.bytes(request.number(3)));
		return Reply.ok().add(crypt(true, encMode, encKey, encIv, clear));
	}

	/**
	 * YE: signature id (2) | signature length (4) | signature | ';' | MAC (4) | DER public key | [auth]. A key
	 * whose MAC does not verify answers "01". Reply: length (4) | the data recovered from the signature with
	 * the public key (PKCS#1 block type 1).
	 */
	private static Reply recoverData(Request request) throws Exception {
		request.number(2);
		byte[] signature = request.bytes(request.number(4));
		request.text(1);
		byte[] mac = request.bytes(4);
		byte[] publicKey = request.der();
		if (!Arrays.equals(mac, Crypto.publicKeyMac(publicKey))) {
			return Reply.status("01");
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, Crypto.rsaPublicKey(publicKey));
		byte[] recovered = rsa.doFinal(signature);
		return Reply.ok().addN(recovered.length, 4).add(recovered);
	}
}
