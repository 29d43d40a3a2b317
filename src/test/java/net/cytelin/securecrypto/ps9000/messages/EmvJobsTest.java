package net.cytelin.securecrypto.ps9000.messages;

import static com.evvalio.hsm.StandInStreams.protectedKey;
import static com.evvalio.hsm.StandInStreams.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.evvalio.hsm.HsmCommandMessage;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmGenerateICCPubPrivKeysCRTResponse;
import com.evvalio.hsm.HsmGenerateICCPubPrivKeysCommand;
import com.evvalio.hsm.HsmGenerateICCPubPrivKeysHSMResponse;
import com.evvalio.hsm.HsmResponseMessage;
import com.evvalio.hsm.NewHsmGenerateICCPubPrivKeysCommand;
import com.evvalio.hsm.NewHsmGenerateICCPubPrivKeysResponse;
import com.evvalio.securecrypto.AuthenticKey;
import com.evvalio.securecrypto.CardScheme;
import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.DerEncodedPublicKey;
import com.evvalio.securecrypto.EmvCertificateType;
import com.evvalio.securecrypto.EmvDdaData;
import com.evvalio.securecrypto.HashAlgorithm;
import com.evvalio.securecrypto.IssuerCertRequest;
import com.evvalio.securecrypto.KeyPair;
import com.evvalio.securecrypto.PadMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.SignatureAlgorithm;

import net.cytelin.securecrypto.ps9000.Ps9000ExponentModulusEncoding;

/** EMV card data preparation through the stand-in: issuer certificate, ICC keys and certificates, SDA. */
public class EmvJobsTest {

	private static final byte[] E3 = { 3 };
	private static final byte[] EXPIRY = { 0x12, 0x31 };
	private static final byte[] SERIAL = { 1, 2, 3 };
	private static final String PAN = "5412345678901234";
	private static final java.security.KeyPair ISSUER = rsa(1024);
	/**
	 * A 16-byte KEK. clear() turns it into a triple-length key by repeating the first 8 bytes.
	 */
	private static final byte[] KEK = unhex("0123456789ABCDEF0123456789ABCDEF");

	@Test
	public void issuerKeyAndCertificateRequest() throws Exception {
		// Requests a 1024-bit issuer key with exponent 3 and the certificate data for BIN 543210.
		Hsm9000GenerateIssuerCertRspMsg rsp = (Hsm9000GenerateIssuerCertRspMsg) request(9000, new Hsm9000GenerateIssuerCertCmdMsg(
				CardScheme.MasterCard, 1024, E3, true, SignatureAlgorithm.EmvRSA, HashAlgorithm.SHA1, "543210", EXPIRY,
				SERIAL, new byte[] { 0, 0, 1 }, null));
		IssuerCertRequest data = rsp.getIssuerData();
		DerEncodedPublicKey der = new DerEncodedPublicKey(data.getDerPublicKey(), 0);
		assertEquals(1024, der.getModulus().bitLength());
		assertEquals(BigInteger.valueOf(3), der.getExponent());
		assertEquals(der.getModulus(), privateKey(data.getPrivateKey()).getModulus());
		RSAPublicKey pub = publicKey(der.getModulus(), der.getExponent());
		// 0x6A, format 02, BIN, expiry, serial, key index, ids, lengths (17 bytes), modulus part, hash, 0xBC
		byte[] m = fixed(der.getModulus(), 128);
		byte[] r = recover(data.getCertificate(), pub, Arrays.copyOfRange(m, 89, 128), E3);
		// The 6-digit BIN fills 4 bytes with an FF pad, followed by expiry 12/31.
		assertArrayEquals(unhex("543210FF1231"), Arrays.copyOfRange(r, 2, 8));
		assertArrayEquals(Arrays.copyOf(m, 89), Arrays.copyOfRange(r, 18, 107));
		assertArrayEquals(Arrays.copyOfRange(r, 107, 127), data.getHash());
	}

	@Test
	public void issuerCertInputChecks() {
		// Each case changes one input from the base (VSDC, 1024, SHA1, "5432", EXPIRY, 4). The
		// changes are a non-digit BIN, a 2-digit BIN, a 3-byte expiry, a 3-byte service id, 1020
		// bits, and a CBC hash algorithm.
		assertThrows(SecureCryptoException.class, () -> ke(CardScheme.VSDC, 1024, HashAlgorithm.SHA1, "12F3", EXPIRY, 4));
		assertThrows(SecureCryptoException.class, () -> ke(CardScheme.VSDC, 1024, HashAlgorithm.SHA1, "12", EXPIRY, 4));
		assertThrows(SecureCryptoException.class, () -> ke(CardScheme.VSDC, 1024, HashAlgorithm.SHA1, "5432", SERIAL, 4));
		assertThrows(SecureCryptoException.class, () -> ke(CardScheme.VSDC, 1024, HashAlgorithm.SHA1, "5432", EXPIRY, 3));
		assertThrows(SecureCryptoException.class, () -> ke(CardScheme.VSDC, 1020, HashAlgorithm.SHA1, "5432", EXPIRY, 4));
		assertThrows(SecureCryptoException.class, () -> ke(CardScheme.VSDC, 1024, HashAlgorithm.CBC_P0K1M8, "5432", EXPIRY, 4));
	}

	@Test
	public void iccKeyAndCertificate() throws Exception {
		// A 768-bit key supplied by the caller. Its public part is rebuilt as DER with tlv(), and
		// its private part is passed as PKCS#8 with no SM extension. The third case checks that
		// the returned modulus is exactly this one.
		java.security.KeyPair supplied = rsa(768);
		KeyPair iccKey = new KeyPair() {
			public AuthenticKey getAuthenticKey() {
				return new AuthenticKey() {
					public int getKeySize() {
						return 768;
					}

					public byte[] extractPublicKey() {
						RSAPublicKey k = (RSAPublicKey) supplied.getPublic();
						return tlv(0x30, concat(tlv(2, k.getModulus().toByteArray()), tlv(2, k.getPublicExponent().toByteArray())));
					}
				};
			}

			public ProtectedKey getProtectedKey() {
				return key(supplied.getPrivate().getEncoded(), null);
			}
		};
		byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// The three cases pair each padding mode with the length-byte count checkKo decodes (L2 →
		// 2, L0 → 0, L1 → 1). They cover CBC with an IV, ECB on firmware 1317-0900, and a supplied
		// key where bits is 0.
		checkKo(ko(null, CardScheme.VSDC, EmvCertificateType.CardCertificate, null, PadMode.L2_80, CipherMode.CBC, iv, PAN, EXPIRY, 768), 2, iv, null);
		checkKo(ko("1317-0900", CardScheme.MasterCard, EmvCertificateType.CardPINEnciphermentCertificate, null, PadMode.L0_00,
				CipherMode.ECB, null, PAN, EXPIRY, 768), 0, null, null);
		checkKo(ko("1317-1000", CardScheme.AmericanExpress, EmvCertificateType.CardCertificate, iccKey, PadMode.L1_00, CipherMode.ECB,
				null, PAN, EXPIRY, 0), 1, null, ((RSAPublicKey) supplied.getPublic()).getModulus());
	}

	@Test
	public void iccKeyAndCertificateInputChecks() {
		EmvCertificateType card = EmvCertificateType.CardCertificate;
		// Each case changes one input: a 23-digit PAN, a non-digit PAN, a non-BCD month 0x1A, a
		// null pad mode, a 7-byte CBC IV, and 2048 bits.
		assertThrows(SecureCryptoException.class, () -> ko(null, CardScheme.VSDC, card, null, PadMode.L0_00, CipherMode.ECB, null, "54123456789012345678901", EXPIRY, 768));
		assertThrows(SecureCryptoException.class, () -> ko(null, CardScheme.VSDC, card, null, PadMode.L0_00, CipherMode.ECB, null, "5412A", EXPIRY, 768));
		assertThrows(SecureCryptoException.class, () -> ko(null, CardScheme.VSDC, card, null, PadMode.L0_00, CipherMode.ECB, null, PAN, new byte[] { 0x1A, 0x31 }, 768));
		assertThrows(SecureCryptoException.class, () -> ko(null, CardScheme.VSDC, card, null, null, CipherMode.ECB, null, PAN, EXPIRY, 768));
		assertThrows(SecureCryptoException.class, () -> ko(null, CardScheme.VSDC, card, null, PadMode.L0_00, CipherMode.CBC, new byte[7], PAN, EXPIRY, 768));
		assertThrows(SecureCryptoException.class, () -> ko(null, CardScheme.VSDC, card, null, PadMode.L0_00, CipherMode.ECB, null, PAN, EXPIRY, 2048));
	}

	@Test
	public void signStaticApplicationData() throws Exception {
		byte[] sad = "5A0854123456789012345F24031231".getBytes();
		ProtectedKey issuer = key(ISSUER.getPrivate().getEncoded(), null);
		// This form is given the data authentication code 0x1234. Recovered bytes 1–4 must read
		// format 03, hash indicator 01 and then that code, with the SAD hashed after the recovered
		// data.
		byte[] signed = ((Hsm9000SimpleRspMsg) request(9000, new Hsm9000GenerateSdaCmdMsg(new byte[] { 0x12, 0x34 }, sad,
				HashAlgorithm.SHA1, issuer, null))).getAllDataFromPos(0);
		assertArrayEquals(new byte[] { 3, 1, 0x12, 0x34 }, Arrays.copyOfRange(recover(signed, (RSAPublicKey) ISSUER.getPublic(), sad), 1, 5));
		ProtectedKey mkDac = key(unhex("0123456789ABCDEFFEDCBA9876543210"), "109U".getBytes());
		// This form derives the code from an MK-DAC and PAN plus "01", so only the format byte can
		// be checked.
		signed = ((Hsm9000SimpleRspMsg) request(9000, new Hsm9000GenerateSdaCmdMsg(sad, HashAlgorithm.SHA1, issuer, mkDac,
				PAN + "01", null))).getAllDataFromPos(0);
		assertEquals(3, recover(signed, (RSAPublicKey) ISSUER.getPublic(), sad)[1]);

		// Deriving without a PAN and using a CBC hash algorithm must both be rejected.
		assertThrows(SecureCryptoException.class, () -> new Hsm9000GenerateSdaCmdMsg(sad, HashAlgorithm.SHA1, issuer, mkDac, null, null));
		assertThrows(SecureCryptoException.class, () -> new Hsm9000GenerateSdaCmdMsg(new byte[2], sad, HashAlgorithm.CBC_P0K2M8, issuer, null));
	}

	@Test
	public void generateIccKeyPairEachFormat() throws Exception {
		// Formats 0, 1 and 2 may come back as either reply type. The HSM type carries a PKCS#8
		// private key, and the CRT type carries P and Q, whose product must equal the modulus.
		HsmCommandMessage[] commands = { new HsmGenerateICCPubPrivKeysCommand("0000", (byte) 0, 768, true, E3),
				new HsmGenerateICCPubPrivKeysCommand("0000", (byte) 1, 768, false, E3),
				new HsmGenerateICCPubPrivKeysCommand("0000", (byte) 2, 768, (byte) '0', 5, E3) };
		for (HsmCommandMessage cmd : commands) {
			HsmResponseMessage rsp = request(7000, cmd);
			BigInteger n;
			if (rsp instanceof HsmGenerateICCPubPrivKeysHSMResponse) {
				HsmGenerateICCPubPrivKeysHSMResponse hsm = (HsmGenerateICCPubPrivKeysHSMResponse) rsp;
				n = checkPublicKey(hsm.getPublicKey(), hsm.getMAC());
				assertEquals(n, privateKey(hsm.getEncipheredPrivateKey()).getModulus());
			} else {
				HsmGenerateICCPubPrivKeysCRTResponse crt = (HsmGenerateICCPubPrivKeysCRTResponse) rsp;
				n = checkPublicKey(crt.getPublicKey(), crt.getMAC());
				assertEquals(n, new BigInteger(1, crt.getP()).multiply(new BigInteger(1, crt.getQ())));
			}
		}
		// Rejected in turn are format 4, 1032 bits, a null exponent, and two invalid values for
		// the last two arguments of the five-argument form.
		assertThrows(HsmException.class, () -> new HsmGenerateICCPubPrivKeysCommand("0000", (byte) 4, 768, true, E3));
		assertThrows(HsmException.class, () -> new HsmGenerateICCPubPrivKeysCommand("0000", (byte) 0, 1032, true, E3));
		assertThrows(HsmException.class, () -> new HsmGenerateICCPubPrivKeysCommand("0000", (byte) 0, 768, true, null));
		assertThrows(HsmException.class, () -> new HsmGenerateICCPubPrivKeysCommand("0000", (byte) 0, 768, (byte) '1', 5, E3));
		assertThrows(HsmException.class, () -> new HsmGenerateICCPubPrivKeysCommand("0000", (byte) 0, 768, (byte) '0', 12, E3));
	}

	@Test
	public void newGenerateIccKeyPair() throws Exception {
		// 2048 bits: CRT components of 128 bytes, a length byte above 127
		NewHsmGenerateICCPubPrivKeysResponse crt = (NewHsmGenerateICCPubPrivKeysResponse) request(7000, zw(2048, (byte) 3, (byte) 0,
				(byte) 0, (byte) 0, null, (byte) 0));
		assertEquals(checkPublicKey(crt.getPublicKey(), crt.getMAC()), new BigInteger(1, crt.getP()).multiply(new BigInteger(1, crt.getQ())));
		// Format 4 returns modulus and private exponent in the exponent/modulus encoding with 2
		// length bytes.
		NewHsmGenerateICCPubPrivKeysResponse expMod = (NewHsmGenerateICCPubPrivKeysResponse) request(7000, zw(768, (byte) 4, (byte) 'L',
				(byte) '1', (byte) '1', new byte[8], (byte) 2));
		BigInteger n = checkPublicKey(expMod.getPublicKey(), expMod.getMAC());
		assertEquals(n, new BigInteger(1, new Ps9000ExponentModulusEncoding(expMod.getModulus(), 0, 2, true).getValue()));
		BigInteger d = new BigInteger(1, new Ps9000ExponentModulusEncoding(expMod.getPrivateKey(), 0, 2, true).getValue());
		// Because e is 3, (2^3)^d mod n must give back 2 when d is the matching private exponent.
		assertEquals(BigInteger.TWO, BigInteger.TWO.pow(3).modPow(d, n));
		NewHsmGenerateICCPubPrivKeysResponse mcpa = (NewHsmGenerateICCPubPrivKeysResponse) request(7000, zw(768, (byte) 2, (byte) 0,
				(byte) '0', (byte) 0, null, (byte) 0));
		assertEquals(checkPublicKey(mcpa.getPublicKey(), mcpa.getMAC()), privateKey(mcpa.getPrivateKey()).getModulus());
		// This combination of format 1 with these encryption settings must be refused at
		// construction.
		assertThrows(HsmException.class, () -> zw(768, (byte) 1, (byte) 'M', (byte) 0, (byte) '0', null, (byte) 0));
	}

	/**
	 * Sends a key-and-certificate command and checks the DDA data it returns. Modulus, P and Q are
	 * decrypted under the KEK: for 768 bits that is 96 and 48 bytes. Firmware 1.2 replies must
	 * have no D and no clear modulus; otherwise D is checked by an RSA round trip. Finally the ICC
	 * certificate is recovered with the issuer key.
	 */
	private static void checkKo(Hsm9000RsaKeyAndCertCmdMsg cmd, int lengthBytes, byte[] iv, BigInteger suppliedModulus) throws Exception {
		EmvDdaData dda;
		System.setProperty("standin.firmware", cmd.isFirmware1_2() ? "1317-0900" : "");
		try {
			dda = ((Hsm9000RsaKeyAndCertRspMsg) request(9000, cmd)).getDdaData();
		} finally {
			System.clearProperty("standin.firmware");
		}
		BigInteger n = new BigInteger(1, clear(dda.getM(), KEK, iv, lengthBytes, 96));
		assertEquals(768, n.bitLength());
		if (suppliedModulus != null) {
			assertEquals(suppliedModulus, n);
		}
		assertEquals(n, new BigInteger(1, clear(dda.getP(), KEK, iv, lengthBytes, 48)).multiply(new BigInteger(1, clear(dda.getQ(), KEK, iv, lengthBytes, 48))));
		if (cmd.isFirmware1_2()) {
			assertNull(dda.getD());
			assertNull(dda.getClearModulus());
		} else {
			assertEquals(n, new BigInteger(1, dda.getClearModulus()));
			BigInteger d = new BigInteger(1, clear(dda.getD(), KEK, iv, lengthBytes, 96));
			assertEquals(BigInteger.TWO, BigInteger.TWO.modPow(new BigInteger(1, dda.getExponent()), n).modPow(d, n));
		}
		// 0x6A, format 04, PAN, expiry, serial, ids, lengths (20 bytes), leading modulus, hash, 0xBC
		byte[] sad = cmd.getData()[1] == '0' ? "SAD".getBytes() : new byte[0];
		// The hash covers the recovered data, then the public key remainder, the exponent and the
		// SAD if present. PAN, FFFF, expiry and serial fill bytes 2–16. The modulus starts at 21,
		// so 86 of its 96 bytes are in the certificate and the last 10 are the remainder.
		byte[] r = recover(dda.getIccCert(), (RSAPublicKey) ISSUER.getPublic(), dda.getIccPublicKeyRemainder(), dda.getExponent(), sad);
		assertArrayEquals(unhex(PAN + "FFFF1231010203"), Arrays.copyOfRange(r, 2, 17));
		assertArrayEquals(fixed(n, 96), concat(Arrays.copyOfRange(r, 21, 107), dda.getIccPublicKeyRemainder()));
	}

	/**
	 * With no key pair, the HSM generates a key of the given bits with exponent 3. Otherwise the
	 * supplied pair is used. The KEK goes in with SM extension "109U", and the issuer key with
	 * none.
	 */
	private static Hsm9000RsaKeyAndCertCmdMsg ko(String firmware, CardScheme scheme, EmvCertificateType type, KeyPair icc,
			PadMode pad, CipherMode mode, byte[] iv, String pan, byte[] expiry, int bits) throws SecureCryptoException {
		ProtectedKey kek = key(KEK, "109U".getBytes());
		ProtectedKey issuer = key(ISSUER.getPrivate().getEncoded(), null);
		byte[] sad = "SAD".getBytes();
		return icc == null
				? new Hsm9000RsaKeyAndCertCmdMsg(firmware, null, bits, E3, pad, kek, true, mode, iv, type, scheme,
						HashAlgorithm.SHA1, SignatureAlgorithm.EmvRSA, pan, expiry, SERIAL, sad, issuer, null)
				: new Hsm9000RsaKeyAndCertCmdMsg(firmware, null, icc, pad, kek, mode, iv, type, scheme, HashAlgorithm.SHA1,
						SignatureAlgorithm.EmvRSA, pan, expiry, SERIAL, sad, issuer, null);
	}

	/**
	 * Uses exponent 3 and serial SERIAL, with serviceIdLength zero bytes as the service id, so
	 * each input check changes one argument.
	 */
	private static Hsm9000GenerateIssuerCertCmdMsg ke(CardScheme scheme, int bits, HashAlgorithm hash, String bin, byte[] expiry,
			int serviceIdLength) throws SecureCryptoException {
		return new Hsm9000GenerateIssuerCertCmdMsg(scheme, bits, E3, false, SignatureAlgorithm.EmvRSA, hash, bin, expiry,
				new byte[serviceIdLength], SERIAL, 3);
	}

	/**
	 * Fixes the first argument to "0000", the second to 1, the second-last to 1 and the exponent
	 * to 3, leaving the format and encryption settings to vary.
	 */
	private static NewHsmGenerateICCPubPrivKeysCommand zw(int bits, byte format, byte encryptionKey, byte padding, byte encryptionMode,
			byte[] iv, byte lengthBytes) throws HsmException {
		return new NewHsmGenerateICCPubPrivKeysCommand("0000", (byte) 1, bits, format, encryptionKey, padding, encryptionMode, iv,
				lengthBytes, (byte) 1, E3);
	}

	/** The modulus of the DER public key; checks the 4-byte MAC and the exponent. */
	private static BigInteger checkPublicKey(byte[] der, byte[] mac) throws Exception {
		assertEquals(4, mac.length);
		DerEncodedPublicKey key = new DerEncodedPublicKey(der, 0);
		assertEquals(BigInteger.valueOf(3), key.getExponent());
		return key.getModulus();
	}

	/** A component decrypted under the KEK and decoded (with no length bytes, the first width bytes). */
	private static byte[] clear(byte[] component, byte[] kek, byte[] iv, int lengthBytes, int width) throws Exception {
		// Forms the K1 K2 K1 triple-DES key from the 16-byte KEK. ECB is used when iv is null, and
		// CBC otherwise.
		SecretKeySpec key = new SecretKeySpec(concat(kek, Arrays.copyOf(kek, 8)), "DESede");
		Cipher c = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
		if (iv == null) {
			c.init(Cipher.DECRYPT_MODE, key);
		} else {
			c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		}
		byte[] clear = c.doFinal(component);
		// With no length bytes, the component is the first width bytes of the clear data.
		// Otherwise the length prefix is decoded to find the value.
		return lengthBytes == 0 ? Arrays.copyOf(clear, width) : new Ps9000ExponentModulusEncoding(clear, 0, lengthBytes, true).getValue();
	}

	/**
	 * Applies the public key to EMV signed data, checks 0x6A ... 0xBC and that the hash is the SHA-1
	 * of the recovered data and the parts that follow it; returns the recovered bytes.
	 */
	private static byte[] recover(byte[] signed, RSAPublicKey key, byte[]... after) throws Exception {
		int n = signed.length;
		// The signature must be exactly as long as the modulus, for example 128 bytes for the
		// 1024-bit issuer key.
		assertEquals(key.getModulus().bitLength() / 8, n);
		byte[] r = fixed(new BigInteger(1, signed).modPow(key.getPublicExponent(), key.getModulus()), n);
		assertEquals(0x6A, r[0]);
		assertEquals((byte) 0xBC, r[n - 1]);
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		// Hashes bytes 1 to n-22, everything between 0x6A and the 20-byte hash, and then each
		// trailing part in order.
		sha.update(r, 1, n - 22);
		for (byte[] a : after) {
			sha.update(a);
		}
		assertArrayEquals(sha.digest(), Arrays.copyOfRange(r, n - 21, n - 1));
		return r;
	}

	private static ProtectedKey key(byte[] value, byte[] smExtension) {
		return protectedKey(value, smExtension, null);
	}

	private static java.security.KeyPair rsa(int bits) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// Exponent 3 matches the exponent the generated keys and certificates are checked
			// against.
			generator.initialize(new RSAKeyGenParameterSpec(bits, BigInteger.valueOf(3)));
			return generator.generateKeyPair();
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	private static RSAPrivateCrtKey privateKey(byte[] pkcs8) throws Exception {
		return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	private static RSAPublicKey publicKey(BigInteger n, BigInteger e) throws Exception {
		return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.RSAPublicKeySpec(n, e));
	}

	private static byte[] fixed(BigInteger value, int width) {
		byte[] b = value.toByteArray();
		// toByteArray may add a sign byte, for example 129 bytes for a 1024-bit value, so the
		// value is cut to its last width bytes. Shorter values are left-padded with zeros.
		return b.length > width ? Arrays.copyOfRange(b, b.length - width, b.length) : concat(new byte[width - b.length], b);
	}

	private static byte[] tlv(int tag, byte[] value) {
		// Uses a single length byte below 0x80, and otherwise 0x81 plus one byte, so it holds only
		// up to 255 bytes.
		byte[] head = value.length < 0x80 ? new byte[] { (byte) tag, (byte) value.length }
				: new byte[] { (byte) tag, (byte) 0x81, (byte) value.length };
		return concat(head, value);
	}

	private static byte[] unhex(String hex) {
		// The "01" prefix keeps leading zero bytes, and the slice drops it again. For example,
		// "00FF" parses to 0x0100FF and yields {0x00, 0xFF}.
		return Arrays.copyOfRange(new BigInteger("01" + hex, 16).toByteArray(), 1, hex.length() / 2 + 1);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
