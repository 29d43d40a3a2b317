package com.evvalio.hsm.standin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Part of the stand-in for the HSM device, used to run and test the library: EMV card data
 * preparation commands (issuer certificate, ICC keys, SDA).
 *
 * RSA keys come from KeyPairGenerator; a public key is the DER SEQUENCE { modulus, exponent }, a
 * private key "under the LMK" its PKCS#8 bytes, and the public key MAC a CBC-MAC under a key drawn
 * at start. Certificates and signed data are EMV recoverable-message RSA: 0x6A, the data, its SHA-1
 * hash and 0xBC, raised to the signer's private exponent. A KO reply takes the layout of the
 * firmware named by the system property {@code standin.firmware} ("1317-0900" and "1317-1900" give
 * the 1.2 layout, anything else the current one).
 */
final class EmvHandlers {

	private EmvHandlers() {
	}

	static void register(StandInHsm hsm) {
		if (hsm.getHsmType() == 9000) {
			hsm.register("KE", EmvHandlers::generateIssuerCert);
			hsm.register("KO", EmvHandlers::rsaKeyAndCert);
			hsm.register("KM", EmvHandlers::generateSda);
		} else if (hsm.getHsmType() == 7000) {
			hsm.register("YG", EmvHandlers::generateIccKeys);
			hsm.register("ZW", EmvHandlers::newGenerateIccKeys);
		}
	}

	/**
	 * KE: scheme (1) | mode (1) | hash id (2) | signature id (2) | modulus bits (4) | ';' |
	 * exponent bits (4) | exponent | ';' | BIN (8) | expiry (4 H) | service id + tracking number
	 * (8 + 6 H), or for MasterCard ('1') serial + issuer key index (6 + 6 H) | [%nn].
	 * Reply: MAC (4) | DER public key | private key length (4) | private key | certificate length (4)
	 * | certificate | hash length (2) | hash (H). The certificate request is signed with the new key.
	 */
	private static Reply generateIssuerCert(Request request) throws Exception {
		char scheme = request.peek();
		request.text(6);
		int bits = request.number(4);
		request.text(1);
		byte[] exponent = request.bytes(request.number(4) / 8);
		request.text(1);
		byte[] bin = Crypto.unhex(request.text(8));
		byte[] expiry = Crypto.unhex(request.text(4));
		byte[] ids = Crypto.unhex(request.text(scheme == '1' ? 12 : 14));
		KeyPair pair = newRsaKey(bits, exponent);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) pair.getPrivate();
		int ni = bits / 8;
		exponent = key.getPublicExponent().toByteArray();
		byte[] header = concat(new byte[] { 2 }, bin, expiry, ids, new byte[] { 1, 1, (byte) ni, (byte) exponent.length });
		byte[][] cert = certify(key, header, unsigned(key.getModulus(), ni), exponent);
		byte[] der = Crypto.rsaPublicKeyDer(key.getModulus(), key.getPublicExponent());
		byte[] privateKey = key.getEncoded();
		return Reply.ok().add(Crypto.publicKeyMac(der)).add(der).addN(privateKey.length, 4).add(privateKey)
				.addN(cert[0].length, 4).add(cert[0]).addN(40, 2).add(Crypto.hex(cert[2]));
	}

	/**
	 * KO: scheme (1) | certificate type (1: '0' card, '1' PIN encipherment) | mode (1: '0'/'2'
	 * generate, '1' supplied key) | '2' | [modulus bits (4)] | "05;" | padding (1: '2' mandatory 80)
	 * | KEK | encrypt mode (1) | [IV (8 B) if '1'] | length bytes (1) | generate: exponent length (4)
	 * | exponent | ';' -- supplied: private key length (4) | private key | ';' | DER public key |
	 * hash id (2) | signature id (2) | PAN (20) | expiry (4 H) | serial (6 H) | [card: SAD length (3)
	 * | SAD] | ";99" | issuer private key length (4) | issuer private key | [%nn].
	 * Reply: prime length (1 B) | P, Q, DP, DQ, U | D (1.2: 8 unused bytes) | M | certificate,
	 * remainder and exponent, each after its length (2 H) | [current: modulus length (4 H) |
	 * modulus]. Key components are encoded (length bytes, value, padding to 8) under the KEK.
	 */
	private static Reply rsaKeyAndCert(Request request) throws Exception {
		request.text(1);
		boolean cardCert = request.text(1).equals("0");
		boolean supplied = request.text(1).equals("1");
		request.text(1);
		int bits = supplied ? 0 : request.number(4);
		request.text(3);
		boolean mandatory80 = request.text(1).equals("2");
		byte[] kek = request.key();
		byte[] iv = request.text(1).equals("1") ? request.bytes(8) : null;
		int lengthBytes = request.number(1);
		RSAPrivateCrtKey icc;
		if (supplied) {
			icc = privateKey(request.bytes(request.number(4)));
			request.text(1);
			request.der();
		} else {
			byte[] exponent = request.bytes(request.number(4));
			request.text(1);
			icc = (RSAPrivateCrtKey) newRsaKey(bits, exponent).getPrivate();
		}
		request.text(4);
		byte[] pan = Crypto.unhex(request.text(20));
		byte[] expiry = Crypto.unhex(request.text(4));
		byte[] serial = Crypto.unhex(request.text(6));
		byte[] sad = cardCert ? request.bytes(request.number(3)) : new byte[0];
		request.text(3);
		RSAPrivateKey issuer = privateKey(request.bytes(request.number(4)));

		int nic = (icc.getModulus().bitLength() + 7) / 8;
		byte[] modulus = unsigned(icc.getModulus(), nic);
		byte[] exponent = icc.getPublicExponent().toByteArray();
		byte[] header = concat(new byte[] { 4 }, pan, expiry, serial, new byte[] { 1, 1, (byte) nic, (byte) exponent.length });
		byte[][] cert = certify(issuer, header, modulus, concat(exponent, sad));

		Reply reply = Reply.ok();
		BigInteger[] primes = { icc.getPrimeP(), icc.getPrimeQ(), icc.getPrimeExponentP(), icc.getPrimeExponentQ(),
				icc.getCrtCoefficient() };
		for (int i = 0; i < primes.length; i++) {
			byte[] component = underKek(kek, iv, encode(unsigned(primes[i], (nic + 1) / 2), lengthBytes, true, mandatory80));
			if (i == 0) {
				reply.add(new byte[] { (byte) component.length });
			}
			reply.add(component);
		}
		boolean firmware1_2 = Arrays.asList("1317-0900", "1317-1900").contains(System.getProperty("standin.firmware"));
		byte[] d = encode(unsigned(icc.getPrivateExponent(), nic), lengthBytes, true, mandatory80);
		reply.add(firmware1_2 ? Crypto.random(8) : underKek(kek, iv, d));
		reply.add(underKek(kek, iv, encode(modulus, lengthBytes, true, mandatory80)));
		for (byte[] field : new byte[][] { cert[0], cert[1], exponent }) {
			reply.add(String.format("%02X", field.length)).add(field);
		}
		return firmware1_2 ? reply : reply.add(String.format("%04X", nic)).add(modulus);
	}

	/**
	 * KM: hash id (2) | DAC (2 B) | SAD length (4) | SAD | ";99" | key length (4) | signing key |
	 * [';' | MK-DAC | PAN and PSN (16)] | [%nn]. With an MK-DAC the DAC is the first two bytes of the
	 * PAN and PSN encrypted under it. Reply: the signed static application data.
	 */
	private static Reply generateSda(Request request) throws Exception {
		request.text(2);
		byte[] dac = request.bytes(2);
		byte[] sad = request.bytes(request.number(4));
		request.text(3);
		RSAPrivateKey signer = privateKey(request.bytes(request.number(4)));
		if (request.hasMore() && request.peek() == ';') {
			request.text(1);
			byte[] mkDac = request.key();
			dac = Arrays.copyOf(Crypto.encrypt(mkDac, Crypto.unhex(request.text(16))), 2);
		}
		return Reply.ok().add(certify(signer, new byte[] { 3, 1, dac[0], dac[1] }, new byte[0], sad)[0]);
	}

	/**
	 * YG: mode (1) | modulus bits (4) | format (2) | [format 3: key type (1) | variant (1)] |
	 * encoding (2) | exponent bits (4) | exponent | ';' | [auth data].
	 * Reply: DER public key | MAC (4) | format 1, 2: key length (4) | key; format 3: CRT components.
	 */
	private static Reply generateIccKeys(Request request) throws Exception {
		request.text(1);
		int bits = request.number(4);
		int format = request.number(2);
		request.text(format == 3 ? 4 : 2);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) newRsaKey(bits, request.bytes(request.number(4) / 8)).getPrivate();
		Reply reply = publicKeyAndMac(key);
		return format == 3 ? addCrt(reply, key) : reply.addN(key.getEncoded().length, 4).add(key.getEncoded());
	}

	/**
	 * ZW: mode (1) | modulus bits (4) | format (2) | [encryption key 'L'] | [padding mode] |
	 * [encryption mode] | [IV (8)] | [format 4: length bytes (1)] | encoding (2) | exponent bits (4) |
	 * exponent | ';' | [auth data]. Which optional fields are there is told by where the encoding
	 * and exponent fit. Reply: DER public key | MAC (4) | format 1, 5: key; 2: key length (4) | key;
	 * 3: CRT components; 4: private exponent and modulus, each encoded (length bytes, value,
	 * padding to 8 if a padding mode is given). Keys under the LMK are clear.
	 */
	private static Reply newGenerateIccKeys(Request request) throws Exception {
		request.text(1);
		int bits = request.number(4);
		int format = request.number(2);
		boolean keyed = request.peek() == 'L';
		request.bytes(keyed ? 1 : 0);
		int required = (format == 4 || keyed ? 1 : 0) + (format == 4 ? 1 : 0);
		int optional = 0;
		while (!fits(request.getData(), request.position() + required + optional) && optional < 9) {
			optional = optional == 1 ? 8 : optional + 1;
		}
		char padding = optional % 8 == 1 ? request.text(1).charAt(0) : 0;
		request.bytes(required - (format == 4 ? 1 : 0) + (optional >= 8 ? 8 : 0));
		int lengthBytes = format == 4 ? request.number(1) : 0;
		request.text(2);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) newRsaKey(bits, request.bytes(request.number(4) / 8)).getPrivate();
		Reply reply = publicKeyAndMac(key);
		byte[] encoded = key.getEncoded();
		if (format == 3) {
			return addCrt(reply, key);
		} else if (format == 4) {
			int n = (key.getModulus().bitLength() + 7) / 8;
			return reply.add(encode(unsigned(key.getPrivateExponent(), n), lengthBytes, padding != 0, padding == '1'))
					.add(encode(unsigned(key.getModulus(), n), lengthBytes, padding != 0, padding == '1'));
		}
		return format == 2 ? reply.addN(encoded.length, 4).add(encoded) : reply.add(encoded);
	}

	/** Whether an encoding (2), an exponent length (4), the exponent and ';' start at pos. */
	private static boolean fits(byte[] data, int pos) {
		try {
			Integer.parseInt(new String(data, pos, 2));
			return data[pos + 6 + Integer.parseInt(new String(data, pos + 2, 4)) / 8] == ';';
		} catch (RuntimeException x) {
			return false;
		}
	}

	private static KeyPair newRsaKey(int bits, byte[] exponent) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(new RSAKeyGenParameterSpec(bits, new BigInteger(1, exponent)));
		return generator.generateKeyPair();
	}

	private static RSAPrivateCrtKey privateKey(byte[] pkcs8) throws Exception {
		return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	private static Reply publicKeyAndMac(RSAPrivateCrtKey key) throws Exception {
		byte[] der = Crypto.rsaPublicKeyDer(key.getModulus(), key.getPublicExponent());
		return Reply.ok().add(der).add(Crypto.publicKeyMac(der));
	}

	/** Prime length (1 B) | P | Q | D1 | D2 | q^-1 mod p, each as wide as half the modulus. */
	private static Reply addCrt(Reply reply, RSAPrivateCrtKey key) {
		int width = ((key.getModulus().bitLength() + 7) / 8 + 1) / 2;
		reply.add(new byte[] { (byte) width });
		for (BigInteger value : new BigInteger[] { key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(),
				key.getPrimeExponentQ(), key.getCrtCoefficient() }) {
			reply.add(unsigned(value, width));
		}
		return reply;
	}

	/**
	 * The EMV recoverable-message signature of header | the leading part of content (padded with
	 * 0xBB to fill the signer's modulus) under the signer's key, the hash being SHA-1 of header,
	 * part, remainder and tail. Returns the signature, the remainder of content and the hash.
	 */
	private static byte[][] certify(RSAPrivateKey signer, byte[] header, byte[] content, byte[] tail) throws Exception {
		int partLength = (signer.getModulus().bitLength() + 7) / 8 - 22 - header.length;
		byte[] part = Arrays.copyOf(content, partLength);
		Arrays.fill(part, Math.min(content.length, partLength), partLength, (byte) 0xBB);
		byte[] remainder = Arrays.copyOfRange(content, Math.min(content.length, partLength), content.length);
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(concat(header, part, remainder, tail));
		Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
		rsa.init(Cipher.ENCRYPT_MODE, signer);
		byte[] signature = rsa.doFinal(concat(new byte[] { 0x6A }, header, part, hash, new byte[] { (byte) 0xBC }));
		return new byte[][] { signature, remainder, hash };
	}

	/** The value after its length in lengthBytes bytes, then 0x80 if mandatory, then zeros to 8. */
	private static byte[] encode(byte[] value, int lengthBytes, boolean pad, boolean mandatory80) {
		byte[] field = concat(unsigned(BigInteger.valueOf(value.length), lengthBytes), value,
				mandatory80 ? new byte[] { (byte) 0x80 } : new byte[0]);
		return pad ? Arrays.copyOf(field, (field.length + 7) / 8 * 8) : field;
	}

	private static byte[] underKek(byte[] kek, byte[] iv, byte[] data) throws Exception {
		return iv == null ? Crypto.encrypt(kek, data) : Crypto.encryptCbc(kek, iv, data);
	}

	/** The value as width unsigned big-endian bytes. */
	private static byte[] unsigned(BigInteger value, int width) {
		byte[] bytes = value.toByteArray();
		byte[] out = new byte[width];
		int n = Math.min(bytes.length, width);
		System.arraycopy(bytes, bytes.length - n, out, width - n, n);
		return out;
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
