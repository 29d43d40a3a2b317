/*
 * Tests the RSA jobs over HsmMessageStream: key-set generation, public-key MACs, signing,
 * signature validation and key translation. Each test generates a key set on a fresh in-process
 * HSM and feeds its public key, MAC or private key into later commands. Results are checked
 * independently with java.security, by loading the private key and verifying signatures against
 * the key set's public key. Refusals are checked either as an HsmErrorException status from the
 * HSM, or as a SecureCryptoException thrown by a constructor before anything is sent.
 */
package com.evvalio.hsm;

import static com.evvalio.hsm.StandInStreams.send;
import static com.evvalio.hsm.StandInStreams.protectedKey;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.Rule;
import org.junit.Test;

import com.evvalio.securecrypto.PKIKeyType;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateSignature;

/**
 * The RSA key, public key MAC and signature jobs, each through HsmMessageStream and the stand-in
 * HSM, checked with java.security against the key set the stand-in generated.
 */
public class RsaJobsTest {

	private static final byte[] DATA = "pay 100.00 to account 4000001234567899".getBytes();
	/**
	 * These are the two SM-extension pairs that the RG7000 signature command accepts with a
	 * private key. The swapped pairs {34, 9} and {38, 0} are refused in
	 * commandsRefuseKeysOfTheWrongUsage.
	 */
	private static final byte[] PAIR_34 = { 34, 0 };
	private static final byte[] PAIR_38 = { 38, 9 };

	@Rule
	public final StandInStreams standIn = new StandInStreams();

	private static HsmGenerateRSAKeySetResponse keySet(HsmMessageStream s) throws Exception {
		// This is a 1024-bit signature key set with the third argument null.
		// keySetIsAPairAndItsPrivateKeyLoads uses the longer constructor.
		return send(s, new HsmGenerateRSAKeySet(PKIKeyType.Signature, 1024, null));
	}

	/** The public key's MAC (EO). */
	private static byte[] mac(HsmMessageStream s, byte[] publicKey) throws Exception {
		// The reply echoes the public key. The assert makes sure the MAC returned belongs to the
		// key sent.
		HsmGeneratePublicKeyMACResponse rsp = send(s, new HsmGeneratePublicKeyMAC(1, publicKey, null));
		assertArrayEquals(publicKey, rsp.getPublicKey());
		return rsp.getMAC();
	}

	private static ProtectedKey key(byte[] value, byte[] smExtension) {
		return protectedKey(value, smExtension, null);
	}

	private static byte[] sign(HsmMessageStream s, HsmGenerateSignature cmd) throws Exception {
		HsmGenerateSignatureResponse rsp = send(s, cmd);
		return rsp.getSignature();
	}

	private static boolean verifies(String algorithm, HsmGenerateRSAKeySetResponse keys, byte[] data, byte[] signature)
			throws Exception {
		Signature verifier = Signature.getInstance(algorithm);
		// The key set's ASN.1 public key is used directly as a java.security public key for
		// verification.
		verifier.initVerify(keys.getASN1PublicKey());
		verifier.update(data);
		return verifier.verify(signature);
	}

	/**
	 * Passes only if the request throws HsmErrorException with the given status. A normal reply
	 * fails the test, and any other exception propagates.
	 */
	private static void assertStatus(int status, HsmMessageStream s, HsmCommandMessage cmd) throws Exception {
		try {
			s.hsmRequest(cmd);
			fail("status " + status + " expected");
		} catch (HsmErrorException x) {
			assertEquals(status, x.getStatusCode());
		}
	}

	@Test
	public void keySetIsAPairAndItsPrivateKeyLoads() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		// This asks for the public exponent 3, given as the single byte {3}. The test checks it
		// below.
		HsmGenerateRSAKeySet ei = new HsmGenerateRSAKeySet(PKIKeyType.Signature, 1024, new byte[] { 3 }, 2);
		HsmGenerateRSAKeySetResponse keys = send(s, ei);
		assertEquals(1024, keys.getPublicKeyModulus().bitLength());
		// A response built from the command, status 0 and the returned parts must decode to the
		// same modulus and secret key.
		HsmGenerateRSAKeySetResponse built = new HsmGenerateRSAKeySetResponse(ei, 0, keys.getPublicKey(), keys.getEncryptedSecretKey());
		assertEquals(keys.getPublicKeyModulus(), built.getPublicKeyModulus());
		assertArrayEquals(keys.getEncryptedSecretKey(), built.getEncryptedSecretKey());
		assertEquals(BigInteger.valueOf(3), keys.getPublicKeyExponent());
		assertEquals(keys.getPublicKeyModulus(), keys.getASN1PublicKey().getModulus());
		// The returned secret key parses as a PKCS#8 RSA private key, and its modulus and exponent
		// must match the public half.
		RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(keys.getEncryptedSecretKey()));
		assertEquals(keys.getPublicKeyModulus(), privateKey.getModulus());
		assertEquals(keys.getPublicKeyExponent(), privateKey.getPublicExponent());
		HsmLoadSecretKey load = new HsmLoadSecretKey("0001", keys.getEncryptedSecretKey());
		// The loaded key goes to index 7. The test only checks that the reply has the expected
		// response type.
		load.setKeyIndex(7);
		assertTrue(s.hsmRequest(load) instanceof HsmLoadSecretKeyResponse);
	}

	@Test
	public void rg7000SignatureVerifiesWithThePublicKeyAndFailsForOtherData() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		HsmGenerateRSAKeySetResponse keys = keySet(s);
		// SHA-1 is signed with PAIR_34 and MD5 with PAIR_38. Each signature must verify with the
		// matching java.security algorithm.
		byte[] sha1 = sign(s, new RG7000HsmGenerateSignature(HsmRSACryptoSystem.SHA_1, HsmRSACryptoSystem.PKCS_1, DATA,
				key(keys.getEncryptedSecretKey(), PAIR_34)));
		assertTrue(verifies("SHA1withRSA", keys, DATA, sha1));
		byte[] md5 = sign(s, new RG7000HsmGenerateSignature(HsmRSACryptoSystem.MD5, HsmRSACryptoSystem.PKCS_1, DATA,
				key(keys.getEncryptedSecretKey(), PAIR_38)));
		assertTrue(verifies("MD5withRSA", keys, DATA, md5));
	}

	@Test
	public void ps9000SignatureVerifiesWithThePublicKey() throws Exception {
		HsmMessageStream s = standIn.stream(9000);
		HsmGenerateRSAKeySetResponse keys = keySet(s);
		byte[] signature = sign(s, new Hsm9000GenerateSignature(HsmRSACryptoSystem.SHA_1, HsmRSACryptoSystem.PKCS_1, DATA,
				key(keys.getEncryptedSecretKey(), "00c".getBytes()), 1));
		assertTrue(verifies("SHA1withRSA", keys, DATA, signature));
	}

	@Test
	public void publicKeyMacVerifiesAndAChangedKeyIsRefused() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		byte[] publicKey = keySet(s).getPublicKey();
		byte[] mac = mac(s, publicKey);
		HsmVerifyPublicKeyMAC verify = new HsmVerifyPublicKeyMAC("0002", mac, publicKey);
		verify.setAuthenticationData("issuer".getBytes());
		assertTrue(s.hsmRequest(verify) instanceof HsmVerifyPublicKeyMACResponse);
		byte[] changed = publicKey.clone();
		// Flipping the low bit of one byte of the public key must make MAC verification fail with
		// status 1.
		changed[20] ^= 1;
		assertStatus(1, s, new HsmVerifyPublicKeyMAC("0002", mac, changed));
	}

	@Test
	public void signatureValidatesWithTheMacedPublicKeyOnlyForItsData() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		HsmGenerateRSAKeySetResponse keys = keySet(s);
		byte[] publicKey = keys.getPublicKey();
		byte[] mac = mac(s, publicKey);
		byte[] signature = sign(s, new RG7000HsmGenerateSignature(HsmRSACryptoSystem.SHA_1, HsmRSACryptoSystem.PKCS_1, DATA,
				key(keys.getEncryptedSecretKey(), PAIR_34)));
		// The signature is accepted only with its own data and the MAC generated for this public
		// key. Changed data, or an all-zero 4-byte MAC, gives status 1.
		assertTrue(s.hsmRequest(new HsmValidateSignature("0003", HsmRSACryptoSystem.SHA_1, HsmRSACryptoSystem.PKCS_1,
				signature, DATA, mac, publicKey, 5)) instanceof HsmValidateSignatureResponse);
		assertStatus(1, s, new HsmValidateSignature("0003", HsmRSACryptoSystem.SHA_1, HsmRSACryptoSystem.PKCS_1,
				signature, "pay 900.00".getBytes(), mac, publicKey, null));
		assertStatus(1, s, new HsmValidateSignature("0003", HsmRSACryptoSystem.SHA_1, HsmRSACryptoSystem.PKCS_1,
				signature, DATA, new byte[4], publicKey, null));
	}

	/** EM (7000) and ZY (250) give a private key that still signs for the key set's public key. */
	@Test
	public void translatedPrivateKeySignsForTheSamePublicKey() throws Exception {
		// Each type gets its own stream and key set. EM and ZY reply through different response
		// classes with differently named getters.
		for (int hsmType : new int[] { 7000, 250 }) {
			HsmMessageStream s = standIn.stream(hsmType);
			HsmGenerateRSAKeySetResponse keys = keySet(s);
			byte[] translated;
			if (hsmType == 7000) {
				HsmTranslatePrivateKeyResponse rsp = send(s, new HsmTranslatePrivateKeyCommand(keys.getEncryptedSecretKey(), 3));
				translated = rsp.getSecretKey();
			} else {
				CM250TranslateRSAPrivateKeyRspMsg rsp = send(s, new CM250TranslateRSAPrivateKeyCmdMsg(keys.getEncryptedSecretKey(), 2));
				translated = rsp.getPrivateKey();
			}
			byte[] signature = sign(s, new RG7000HsmGenerateSignature(HsmRSACryptoSystem.SHA_1, HsmRSACryptoSystem.PKCS_1,
					DATA, key(translated, PAIR_34)));
			// The translated private key, used with PAIR_34, must still produce signatures that
			// the original public key verifies.
			assertTrue(verifies("SHA1withRSA", keys, DATA, signature));
		}
	}

	@Test
	public void translatedPublicKeyMacVerifiesAndAWrongMacIsRefused() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		byte[] publicKey = keySet(s).getPublicKey();
		byte[] mac = mac(s, publicKey);
		// The blob is the first 4 bytes of the MAC followed by the public key, so its length is 4
		// plus the key length.
		byte[] blob = new byte[4 + publicKey.length];
		System.arraycopy(mac, 0, blob, 0, 4);
		System.arraycopy(publicKey, 0, blob, 4, publicKey.length);
		HsmTranslatePublicKeyResponse rsp = send(s, new HsmTranslatePublicKeyCommand(blob, 4));
		// The MAC in the reply must verify against the same public key through the ordinary verify
		// command.
		assertTrue(s.hsmRequest(new HsmVerifyPublicKeyMAC("0002", rsp.getMac(), publicKey)) instanceof HsmVerifyPublicKeyMACResponse);
		// Flipping one bit of the MAC must make the single-argument translate command fail with
		// status 1.
		blob[0] ^= 1;
		assertStatus(1, s, new HsmTranslatePublicKeyCommand(blob));
	}

	private interface Build {
		Object run() throws Exception;
	}

	@Test
	public void commandsRefuseKeysOfTheWrongUsage() {
		byte[] value = new byte[16];
		// No stream is opened here. Each entry must be refused by its constructor with
		// SecureCryptoException. The cases are a wrong SM-extension pair, a null key, or a
		// public-key blob of only 4 bytes.
		Build[] builds = {
				() -> new RG7000HsmGenerateSignature(1, 1, DATA, key(value, new byte[] { 34, 9 })),
				() -> new RG7000HsmGenerateSignature(1, 1, DATA, key(value, new byte[] { 38, 0 })),
				() -> new RG7000HsmGenerateSignature(1, 1, DATA, null),
				() -> new Hsm9000GenerateSignature(1, 1, DATA, key(value, "001".getBytes()), null),
				() -> new Hsm9000GenerateSignature(1, 1, DATA, null, null),
				() -> new HsmTranslatePrivateKeyCommand(null),
				() -> new HsmTranslatePublicKeyCommand(null),
				() -> new HsmTranslatePublicKeyCommand(new byte[4]),
		};
		for (int i = 0; i < builds.length; i++) {
			try {
				builds[i].run();
				fail("case " + i + " was accepted");
			} catch (SecureCryptoException expected) {
				// refused
			} catch (Exception x) {
				fail("case " + i + " threw " + x);
			}
		}
	}
}
