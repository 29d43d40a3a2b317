package com.evvalio.hsm.standin;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the HSM device: the plain cryptography its replies are computed with.
 * There is no LMK: a key "under the LMK" is its clear value; a key under another key is DES or
 * 3DES (EDE) ECB-encrypted under that key's clear value.
 */
public final class Crypto {

	public static final SecureRandom RANDOM = new SecureRandom();

	/** The key that public key MACs are computed under, in place of the device's LMK pair. */
	private static final byte[] PUBLIC_KEY_MAC_KEY = newKey(16);

	private Crypto() {
	}

	public static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] unhex(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	/** A new DES key of 8, 16 or 24 random bytes with odd parity. */
	public static byte[] newKey(int length) {
		byte[] key = random(length);
		for (int i = 0; i < key.length; i++) {
			int b = key[i] & 0xFE;
			key[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
		}
		return key;
	}

	/** The key in the project's key text: the scheme letter (none for single length) and hex. */
	public static String keyText(char scheme, byte[] key) {
		return key.length == 8 ? hex(key) : scheme + hex(key);
	}

	private static Cipher cipher(byte[] key, String mode, int opMode, byte[] iv) throws GeneralSecurityException {
		boolean single = key.length == 8;
		byte[] k = key;
		if (key.length == 16) {
			k = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, k, 16, 8);
		}
		String alg = single ? "DES" : "DESede";
		Cipher c = Cipher.getInstance(alg + "/" + mode + "/NoPadding");
		SecretKeySpec spec = new SecretKeySpec(k, alg);
		if (iv == null) {
			c.init(opMode, spec);
		} else {
			c.init(opMode, spec, new IvParameterSpec(iv));
		}
		return c;
	}

	/** DES or 3DES ECB encryption of whole 8-byte blocks. */
	public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		return cipher(key, "ECB", Cipher.ENCRYPT_MODE, null).doFinal(data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		return cipher(key, "ECB", Cipher.DECRYPT_MODE, null).doFinal(data);
	}

	public static byte[] encryptCbc(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		return cipher(key, "CBC", Cipher.ENCRYPT_MODE, iv).doFinal(data);
	}

	public static byte[] decryptCbc(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		return cipher(key, "CBC", Cipher.DECRYPT_MODE, iv).doFinal(data);
	}

	/** The key check value: eight zero bytes encrypted under the key, as hex digits. */
	public static String kcv(byte[] key, int hexDigits) throws GeneralSecurityException {
		return hex(encrypt(key, new byte[8])).substring(0, hexDigits);
	}

	/** Zero pads the data to whole 8-byte blocks (at least one). */
	public static byte[] zeroPad(byte[] data) {
		int length = Math.max(8, (data.length + 7) / 8 * 8);
		return Arrays.copyOf(data, length);
	}

	/**
	 * The CBC-MAC over the zero-padded data: ISO 9797-1 algorithm 1 for a single-length key,
	 * algorithm 3 (single DES chain, 3DES on the last block) for a longer one. Eight bytes.
	 */
	public static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
		byte[] padded = zeroPad(data);
		byte[] chain = encryptCbc(Arrays.copyOf(key, 8), new byte[8], padded);
		byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
		if (key.length == 8) {
			return last;
		}
		byte[] k2 = Arrays.copyOfRange(key, 8, 16);
		return encrypt(Arrays.copyOf(key, 8), decrypt(k2, last));
	}

	/** The clear ISO 9564 format-0 PIN block of the PIN and the account number's 12 digits. */
	public static byte[] pinBlock(String pin, String account12) {
		String pinField = String.format("%02X", pin.length()) + pin + "FFFFFFFFFFFFFF".substring(pin.length());
		byte[] p = unhex(pinField.substring(0, 16));
		byte[] a = unhex("0000" + account12);
		for (int i = 0; i < 8; i++) {
			p[i] ^= a[i];
		}
		return p;
	}

	/** The PIN in a clear ISO 9564 format-0 PIN block. */
	public static String pinFromBlock(byte[] block, String account12) {
		byte[] a = unhex("0000" + account12);
		byte[] p = block.clone();
		for (int i = 0; i < 8; i++) {
			p[i] ^= a[i];
		}
		String field = hex(p);
		int length = Integer.parseInt(field.substring(0, 2), 16);
		return field.substring(2, 2 + length);
	}

	/** The MAC of a public key: the first 4 bytes of the CBC-MAC of its DER bytes. */
	public static byte[] publicKeyMac(byte[] publicKey) throws GeneralSecurityException {
		return Arrays.copyOf(mac(PUBLIC_KEY_MAC_KEY, publicKey), 4);
	}

	/** The RSA public key as the DER SEQUENCE { INTEGER modulus, INTEGER exponent }. */
	public static byte[] rsaPublicKeyDer(BigInteger modulus, BigInteger exponent) {
		byte[] n = derElement(0x02, modulus.toByteArray());
		byte[] e = derElement(0x02, exponent.toByteArray());
		byte[] both = Arrays.copyOf(n, n.length + e.length);
		System.arraycopy(e, 0, both, n.length, e.length);
		return derElement(0x30, both);
	}

	/** The RSA public key from the DER SEQUENCE { INTEGER modulus, INTEGER exponent }. */
	public static PublicKey rsaPublicKey(byte[] der) throws GeneralSecurityException {
		BigInteger[] values = new BigInteger[2];
		int pos = headLength(der, 0);
		for (int i = 0; i < 2; i++) {
			int end = pos + derLength(Arrays.copyOfRange(der, pos, der.length));
			values[i] = new BigInteger(1, Arrays.copyOfRange(der, pos + headLength(der, pos), end));
			pos = end;
		}
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(values[0], values[1]));
	}

	/** The number of tag and length octets of the DER element at pos. */
	private static int headLength(byte[] der, int pos) {
		return (der[pos + 1] & 0x80) == 0 ? 2 : 2 + (der[pos + 1] & 0x7F);
	}

	private static byte[] derElement(int tag, byte[] content) {
		int n = content.length;
		byte[] head = n < 0x80 ? new byte[] { (byte) tag, (byte) n }
				: n < 0x100 ? new byte[] { (byte) tag, (byte) 0x81, (byte) n }
				: new byte[] { (byte) tag, (byte) 0x82, (byte) (n >> 8), (byte) n };
		byte[] element = Arrays.copyOf(head, head.length + n);
		System.arraycopy(content, 0, element, head.length, n);
		return element;
	}

	/** The whole length (tag, length octets and content) of the DER element at the start of the bytes. */
	public static int derLength(byte[] der) {
		int first = der[1] & 0xFF;
		if (first < 0x80) {
			return 2 + first;
		}
		int length = 0;
		for (int i = 0; i < (first & 0x7F); i++) {
			length = (length << 8) | (der[2 + i] & 0xFF);
		}
		return 2 + (first & 0x7F) + length;
	}
}
