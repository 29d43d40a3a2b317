package com.evvalio.hsm.standin;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;

/**
 * Part of the stand-in for the HSM device: RSA key and signature commands. There is no LMK: a
 * private key "under the LMK" is its PKCS#8 bytes, a public key is the DER SEQUENCE { modulus,
 * exponent }, and its MAC is the first 4 bytes of the CBC-MAC of the DER under a key drawn at start.
 */
final class RsaHandlers {


	private RsaHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("EI", RsaHandlers::generateRsaKeySet);
		hsm.register("EO", RsaHandlers::generatePublicKeyMac);
		hsm.register("EK", RsaHandlers::loadSecretKey);
		hsm.register("EM", RsaHandlers::translatePrivateKey);
		hsm.register("ZY", RsaHandlers::translatePrivateKey);
		hsm.register("EU", RsaHandlers::translatePublicKey);
		hsm.register("EQ", RsaHandlers::verifyPublicKeyMac);
		hsm.register("EW", RsaHandlers::generateSignature);
		hsm.register("EY", RsaHandlers::validateSignature);
	}

	/**
	 * EI: key type (1) | modulus bits (4) | encoding "01" | [exponent bits (4) | exponent] | [%nn].
	 * Reply: DER public key | private key length (4) | private key (PKCS#8).
	 */
	private static Reply generateRsaKeySet(Request request) throws Exception {
		request.text(1);
		int bits = request.number(4);
		request.text(2);
		BigInteger exponent = RSAKeyGenParameterSpec.F4;
		if (request.hasMore() && request.peek() != '%') {
			exponent = new BigInteger(1, request.bytes(request.number(4) / 8));
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(new RSAKeyGenParameterSpec(bits, exponent));
		KeyPair pair = generator.generateKeyPair();
		byte[] privateKey = pair.getPrivate().getEncoded();
		RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
		return Reply.ok().add(Crypto.rsaPublicKeyDer(publicKey.getModulus(), publicKey.getPublicExponent()))
				.addN(privateKey.length, 4).add(privateKey);
	}

	/** EO: encoding (2) | DER public key | ['~'] | [%nn]. Reply: MAC (4) | public key. */
	private static Reply generatePublicKeyMac(Request request) throws Exception {
		request.number(2);
		byte[] publicKey = request.der();
		return Reply.ok().add(Crypto.publicKeyMac(publicKey)).add(publicKey);
	}

	/** EK: key index (2) | key length (4) | private key. Reply: none. */
	private static Reply loadSecretKey(Request request) throws Exception {
		request.number(2);
		privateKey(request.bytes(request.number(4)));
		return Reply.ok();
	}

	/** EM and ZY: key length (4) | private key | [%nn or %n]. Reply: key length (4) | private key. */
	private static Reply translatePrivateKey(Request request) throws Exception {
		byte[] key = privateKey(request.bytes(request.number(4))).getEncoded();
		return Reply.ok().addN(key.length, 4).add(key);
	}

	/** EU: MAC (4) | DER public key | ['~'] | [%nn]. Reply: the MAC (4) under the new LMK. */
	private static Reply translatePublicKey(Request request) throws Exception {
		byte[] mac = request.bytes(4);
		byte[] publicKey = request.der();
		return Arrays.equals(mac, Crypto.publicKeyMac(publicKey)) ? Reply.ok().add(mac) : Reply.status("01");
	}

	/** EQ: MAC (4) | DER public key | [authentication data]. Reply: none, or "01" if the MAC is wrong. */
	private static Reply verifyPublicKeyMac(Request request) throws Exception {
		byte[] mac = request.bytes(4);
		return Arrays.equals(mac, Crypto.publicKeyMac(request.der())) ? Reply.ok() : Reply.status("01");
	}

	/**
	 * EW: hash (2) | signature id (2) | pad mode (2) | data length (4) | data | ';' | key flag (2) |
	 * key length (4) | private key | [%nn]. Reply: signature length (4) | signature.
	 */
	private static Reply generateSignature(Request request) throws Exception {
		int hash = request.number(2);
		request.text(2);
		String refusal = refusal(hash, request.number(2));
		byte[] data = request.bytes(request.number(4));
		request.text(1);
		int keyFlag = request.number(2);
		byte[] key = request.bytes(request.number(4));
		if (refusal != null || (keyFlag != 98 && keyFlag != 99)) {
			return Reply.status(refusal != null ? refusal : "04");
		}
		Signature signature = signature(hash);
		signature.initSign(privateKey(key));
		signature.update(data);
		byte[] signed = signature.sign();
		return Reply.ok().addN(signed.length, 4).add(signed);
	}

	/**
	 * EY: hash (2) | signature id (2) | pad mode (2) | signature length (4) | signature | ';' | data
	 * length (4) | data | ';' | MAC (4) | DER public key | [authentication data] | [%nn]. Reply: none,
	 * or "01" if the public key MAC or the signature does not verify.
	 */
	private static Reply validateSignature(Request request) throws Exception {
		int hash = request.number(2);
		request.text(2);
		String refusal = refusal(hash, request.number(2));
		byte[] signed = request.bytes(request.number(4));
		request.text(1);
		byte[] data = request.bytes(request.number(4));
		request.text(1);
		byte[] mac = request.bytes(4);
		byte[] publicKey = request.der();
		if (refusal != null) {
			return Reply.status(refusal);
		}
		if (!Arrays.equals(mac, Crypto.publicKeyMac(publicKey))) {
			return Reply.status("01");
		}
		Signature signature = signature(hash);
		signature.initVerify(Crypto.rsaPublicKey(publicKey));
		signature.update(data);
		return signature.verify(signed) ? Reply.ok() : Reply.status("01");
	}

	/**
	 * The status for a hash other than 1 (SHA-1) or 2 (MD5) or a pad mode other than 1 (PKCS#1); null
	 * if both are supported. The library always sends signature id 1.
	 */
	private static String refusal(int hash, int padMode) {
		if (hash != 1 && hash != 2) {
			return "05";
		}
		return padMode == 1 ? null : "07";
	}

	private static Signature signature(int hash) throws Exception {
		return Signature.getInstance(hash == 1 ? "SHA1withRSA" : "MD5withRSA");
	}

	private static PrivateKey privateKey(byte[] pkcs8) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}
}
