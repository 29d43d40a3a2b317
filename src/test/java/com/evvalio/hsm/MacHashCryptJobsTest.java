package com.evvalio.hsm;

import static com.evvalio.hsm.StandInStreams.send;
import static com.evvalio.hsm.StandInStreams.protectedKey;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.ps9000.messages.Hsm9000AuthenticationCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000AuthenticationRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000DecryptDataBlockCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000EncryptDataBlockCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000EncryptDataCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000EncryptDataRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000MsgEncryptionRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000TransformDataBlockCmdMsg;

/**
 * The MAC, hash, random number and data encryption jobs, each through HsmMessageStream and the
 * stand-in HSM.
 */
public class MacHashCryptJobsTest {

	/**
	 * ZAK is the key text in every MAC test. ZEK and ZEK2 are 32-hex-character keys; ZEK2 is the
	 * target of the transform test.
	 */
	private static final String ZAK = "0123456789ABCDEF";
	private static final String ZEK = "89ABCDEF01234567FEDCBA9876543210";
	private static final String ZEK2 = "1C2D3E4F5A6B7C8D8D7C6B5A4F3E2D1C";
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };
	/**
	 * 24 bytes, which is three 8-byte blocks, so the block MACs and ECB/CBC encryption need no
	 * padding.
	 */
	private static final byte[] DATA = "twenty-four bytes of txt".getBytes();

	@Rule
	public final StandInStreams standIn = new StandInStreams();

	/** A PS9000 key: its value and the SM extension of its usage code and scheme 'U'. */
	private static ProtectedKey key(String hex, String usage) {
		// For example, key(ZAK, "008") turns the 16 hex characters into 8 key bytes and gives the
		// extension bytes "008U"; the third argument is left null.
		return protectedKey(ByteArrayUtilities.byteify_nospaces(hex), (usage + "U").getBytes(), null);
	}

	/** The MAB (16 hex characters) of one MQ block under the ZAK. */
	private static byte[] mab(HsmMessageStream s, int block, byte[] iv, byte[] data) throws Exception {
		// Each block's MAB is passed as the IV of the next block, which is how the blocks chain.
		HsmGenerateLargeMsgMACResponse rsp = send(s, new HsmGenerateLargeMsgMAC("0001", block, ZAK.getBytes(), iv, data));
		return rsp.getMAB();
	}

	private static byte[] part(int from, int to) {
		return Arrays.copyOfRange(DATA, from, to);
	}

	@Test
	public void largeMessageMacedInBlocksEqualsTheWholeMessagesMac() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		// This IV is 16 hex characters, not 8 raw bytes; the end of this test shows 8 raw bytes
		// being refused.
		byte[] zeroIv = "0000000000000000".getBytes();
		byte[] first = mab(s, HsmGenerateLargeMsgMAC.FIRST_BLOCK, zeroIv, part(0, 8));
		byte[] middle = mab(s, HsmGenerateLargeMsgMAC.MIDDLE_BLOCK, first, part(8, 16));
		byte[] last = mab(s, HsmGenerateLargeMsgMAC.LAST_BLOCK, middle, part(16, 24));
		// FIRST, MIDDLE and LAST over the three 8-byte parts must give the same MAB as ONLY_BLOCK
		// over all 24 bytes with the same zero IV.
		assertArrayEquals(mab(s, HsmGenerateLargeMsgMAC.ONLY_BLOCK, zeroIv, DATA), last);
		// Makes sure the chained value really changes from one block to the next.
		assertFalse(Arrays.equals(first, last));
		try {
			mab(s, HsmGenerateLargeMsgMAC.ONLY_BLOCK, new byte[8], DATA);
			fail("an 8-byte IV must be refused");
		} catch (HsmException x) {
			assertEquals("Invalid IV", x.getMessage());
		}
	}

	@Test
	public void ps9000MacEqualsTheLargeMessageMacWithAndWithoutIv() throws Exception {
		HsmMessageStream s = standIn.stream(9000);
		ProtectedKey zak = key(ZAK, "008");
		Hsm9000AuthenticationRspMsg rsp = send(s, new Hsm9000AuthenticationCmdMsg(DATA, true, zak, null, null));
		// The PS9000 MAC comes back as raw bytes, so it is turned into hex text before comparing
		// it with the 16-character MAB. With no IV given, it must match the zero IV.
		assertArrayEquals(mab(s, HsmGenerateLargeMsgMAC.ONLY_BLOCK, "0000000000000000".getBytes(), DATA),
				ByteArrayUtilities.stringify_nospaces(rsp.getMac()).getBytes());
		rsp = send(s, new Hsm9000AuthenticationCmdMsg(DATA, true, zak, IV, null));
		// The raw IV {1,...,8} must act like the hex IV "0102030405060708" on the type 7000
		// command.
		assertArrayEquals(mab(s, HsmGenerateLargeMsgMAC.ONLY_BLOCK, "0102030405060708".getBytes(), DATA),
				ByteArrayUtilities.stringify_nospaces(rsp.getMac()).getBytes());
	}

	@Test
	public void ps9000MacRefusesAShortIvAndAnEncryptionKey() throws Exception {
		// A 7-byte IV, and the 00A usage in place of the ZAK's 008, must each make the constructor
		// throw.
		refused(() -> new Hsm9000AuthenticationCmdMsg(DATA, true, key(ZAK, "008"), new byte[7], null));
		refused(() -> new Hsm9000AuthenticationCmdMsg(DATA, false, key(ZEK, "00A"), null, null));
	}

	/**
	 * Lets the lambdas below throw the checked SecureCryptoException.
	 */
	private interface Build {
		void run() throws SecureCryptoException;
	}

	/**
	 * Passes only when building throws SecureCryptoException; any other exception escapes and
	 * fails the test.
	 */
	private static void refused(Build build) {
		try {
			build.run();
			fail("the command must refuse its arguments");
		} catch (SecureCryptoException x) {
			// expected
		}
	}

	/** The MA/MC round trip and its refusal are in HsmMessageStreamTest; here, their own checks. */
	@Test
	public void macCommandsRefuseAWrongTakOrMacLength() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		try {
			// "U" plus the 32-character ZEK makes 33 bytes, which the MAC command refuses with
			// "Invalid TAK " (the trailing space is part of the message).
			s.hsmRequest(new HsmGenerateMAC("0001", ("U" + ZEK).getBytes(), DATA));
			fail("a 33-byte TAK must be refused");
		} catch (HsmException x) {
			assertEquals("Invalid TAK ", x.getMessage());
		}
		try {
			s.hsmRequest(new HsmVerifyMAC("0002", ZAK.getBytes(), "1234".getBytes(), DATA));
			fail("a 4-byte MAC must be refused");
		} catch (HsmException x) {
			assertEquals("Invalid MAC", x.getMessage());
		}
	}

	@Test
	public void sha1HashEqualsMessageDigest() throws Exception {
		// With 1 as the first argument, the hash must equal SHA-1 of the data.
		HsmHashDataBlockResponse rsp = send(standIn.stream(7000), new HsmHashDataBlock(1, DATA, null));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), rsp.getHashValue());
	}

	@Test
	public void randomNumberHasTheAskedLength() throws Exception {
		HsmGenerateRandomNumberResponse rsp = send(standIn.stream(7000), new HsmGenerateRandomNumberCommand("0001", 16));
		assertEquals(16, rsp.getRandomNumberBytes().length);
	}

	private static byte[] encrypt(HsmMessageStream s, ProtectedKey k, CipherMode mode, byte[] iv, byte[] data) throws Exception {
		// Both directions return their output through getEncryptedImage, so decrypt reads the same
		// field.
		Hsm9000MsgEncryptionRspMsg rsp = send(s, new Hsm9000EncryptDataBlockCmdMsg(data, k, mode, iv, null));
		return rsp.getEncryptedImage();
	}

	private static byte[] decrypt(HsmMessageStream s, ProtectedKey k, CipherMode mode, byte[] iv, byte[] data) throws Exception {
		Hsm9000MsgEncryptionRspMsg rsp = send(s, new Hsm9000DecryptDataBlockCmdMsg(data, k, mode, iv, null));
		return rsp.getEncryptedImage();
	}

	@Test
	public void dataEncryptedThenDecryptedInEcbAndCbc() throws Exception {
		HsmMessageStream s = standIn.stream(9000);
		ProtectedKey zek = key(ZEK, "00A");
		// Each CipherMode must round trip the data and keep its 24-byte length.
		for (CipherMode mode : CipherMode.values()) {
			byte[] cipher = encrypt(s, zek, mode, IV, DATA);
			assertEquals(DATA.length, cipher.length);
			assertFalse(Arrays.equals(DATA, cipher));
			assertArrayEquals(DATA, decrypt(s, zek, mode, IV, cipher));
		}
		// ECB with no IV and CBC with an IV must give different ciphertext for the same data.
		assertFalse(Arrays.equals(encrypt(s, zek, CipherMode.ECB, null, DATA), encrypt(s, zek, CipherMode.CBC, IV, DATA)));
	}

	@Test
	public void dataTransformedFromOneKeyToAnother() throws Exception {
		HsmMessageStream s = standIn.stream(9000);
		ProtectedKey src = key(ZEK, "00A");
		ProtectedKey dest = key(ZEK2, "00B");
		// The source is CBC under ZEK with IV. The transform re-encrypts it under ZEK2 in ECB with
		// no IV, and an ECB decrypt under ZEK2 must give the data back.
		byte[] cipher = encrypt(s, src, CipherMode.CBC, IV, DATA);
		Hsm9000MsgEncryptionRspMsg rsp = send(s,
				new Hsm9000TransformDataBlockCmdMsg(cipher, src, IV, CipherMode.CBC, dest, null, CipherMode.ECB, null));
		assertArrayEquals(DATA, decrypt(s, dest, CipherMode.ECB, null, rsp.getEncryptedImage()));
	}

	@Test
	public void dataEncryptionRefusesABadIvAndAMacKey() throws Exception {
		// Refused in order: a 16-byte IV, CBC with no IV, a decrypt key with usage 003, and a
		// transform whose 4-byte destination IV comes with CBC.
		refused(() -> new Hsm9000EncryptDataBlockCmdMsg(DATA, key(ZEK, "00A"), CipherMode.CBC, new byte[16], null));
		refused(() -> new Hsm9000EncryptDataBlockCmdMsg(DATA, key(ZEK, "00A"), CipherMode.CBC, null, null));
		refused(() -> new Hsm9000DecryptDataBlockCmdMsg(DATA, key(ZEK, "003"), CipherMode.ECB, null, null));
		refused(() -> new Hsm9000TransformDataBlockCmdMsg(DATA, key(ZEK, "00A"), null, CipherMode.ECB, key(ZEK2, "00B"),
				new byte[4], CipherMode.CBC, null));
	}

	@Test
	public void ps9000EncryptDataInCbcEqualsCipherUnderTheIv() throws Exception {
		HsmMessageStream s = standIn.stream(9000);
		Hsm9000EncryptDataRspMsg rsp = send(s,
				new Hsm9000EncryptDataCmdMsg(DATA, new byte[] { 30, 0 }, ("U" + ZEK).getBytes(), CipherMode.CBC, IV, null));
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ByteArrayUtilities.byteify_nospaces(ZEK + ZEK.substring(0, 16)),
				"DESede"), new IvParameterSpec(IV));
		assertArrayEquals(cipher.doFinal(DATA), rsp.getResponse());
	}
}
