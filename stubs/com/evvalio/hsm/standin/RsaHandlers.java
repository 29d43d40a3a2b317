package com.evvalio.hsm.standin;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;

/**
 * Part of the stand-in for the HSM device: RSA key and signature commands.
 */
final class RsaHandlers {

	/** The key that public key MACs are computed under, in place of the device's LMK pair. */
	private static final byte[] PUBLIC_KEY_MAC_KEY = Crypto.newKey(16);

	private RsaHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("EI", RsaHandlers::generateRsaKeySet);
		hsm.register("EO", RsaHandlers::generatePublicKeyMac);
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
		return Reply.ok().add(Crypto.rsaPublicKeyDer((RSAPublicKey) pair.getPublic()))
				.addN(privateKey.length, 4).add(privateKey);
	}

	/** EO: encoding (2) | DER public key | ['~'] | [%nn]. Reply: MAC (4) | public key. */
	private static Reply generatePublicKeyMac(Request request) throws Exception {
		request.number(2);
		byte[] rest = request.rest();
		byte[] publicKey = Arrays.copyOf(rest, Crypto.derLength(rest));
		byte[] mac = Arrays.copyOf(Crypto.mac(PUBLIC_KEY_MAC_KEY, publicKey), 4);
		return Reply.ok().add(mac).add(publicKey);
	}
}
