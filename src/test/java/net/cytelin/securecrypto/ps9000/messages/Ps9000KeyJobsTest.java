package net.cytelin.securecrypto.ps9000.messages;

import static com.evvalio.hsm.StandInStreams.protectedKey;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.evvalio.hsm.HsmCommandMessage;
import com.evvalio.hsm.HsmDesMigrateOldToNewLmkCmdMsg;
import com.evvalio.hsm.HsmDesMigrateOldToNewLmkRspMsg;
import com.evvalio.hsm.HsmMessageStream;
import com.evvalio.hsm.StandInStreams;
import com.evvalio.hsm.TranslateKeySchemeCmdMsg;
import com.evvalio.hsm.TranslateKeySchemeRspMsg;
import com.evvalio.hsm.standin.Crypto;
import com.evvalio.securecrypto.KeyAndCheckValue;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.RefinedKeyUsage;
import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;
import com.evvalio.securecrypto.thales.KeyBlock;

/**
 * PS9000 key management (A0, A4, A6, A8, K8, BU, KI, B0, BW) through HsmMessageStream and the
 * stand-in, which holds keys "under the LMK" in clear.
 */
public class Ps9000KeyJobsTest {

	@Rule
	public final StandInStreams standIn = new StandInStreams();
	private HsmMessageStream stream;

	@Before
	public void start() throws Exception {
		stream = standIn.stream(9000);
	}

	@SuppressWarnings("unchecked")
	private <T> T send(HsmCommandMessage cmd) throws Exception {
		return (T) stream.hsmRequest(cmd);
	}

	/** The clear value of a key in key text (the stand-in has no LMK). */
	private static byte[] clear(ThalesKey key) {
		// Drops the scheme character only when the text length is odd. A 33-character U key loses
		// its first character, while a 16-character single key loses none.
		String text = key.getKey();
		return Crypto.unhex(text.substring(text.length() % 2));
	}

	private static byte[] kcv(byte[] key) throws Exception {
		// Six hex check-value characters become 3 bytes, the form the replies use.
		return Crypto.unhex(Crypto.kcv(key, 6));
	}

	private static ThalesKey key(char scheme, int length) throws Exception {
		// A random key of length bytes, in key text with the given scheme prefix.
		return new ThalesKey(Crypto.keyText(scheme, Crypto.newKey(length)));
	}

	@Test
	public void generateKeyWithAndWithoutKeyBlock() throws Exception {
		Hsm9000GenericKeyRspMsg plain = send(new Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage.ZEK, 192, 1));
		// A 192-bit key must come back under scheme T.
		assertEquals("T", plain.getKeyUnderLmk().getKeyType());
		assertArrayEquals(kcv(clear(plain.getKeyUnderLmk())), plain.getKcv());

		// mode '1' (with a ZMK): the key also comes back under the ZMK
		ThalesKey zmk = key('U', 16);
		Hsm9000GenericKeyRspMsg withZmk = send(new Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage.ZEK, 128,
				zmk.getKey().getBytes(), null, null));
		assertEquals("U", withZmk.getKeyUnderLmk().getKeyType());
		// Decrypting the ZMK copy under the ZMK's clear value must give the same clear key as the
		// LMK copy.
		assertArrayEquals(clear(withZmk.getKeyUnderLmk()), Crypto.decrypt(clear(zmk), clear(withZmk.getKeyUnderZmk())));
		assertArrayEquals(kcv(clear(withZmk.getKeyUnderLmk())), withZmk.getKcv());

		KeyBlock keyBlock = new KeyBlock() {
			public String getKeyUsage() { return "D0"; }
			public String getAlgorithmAndKeyLength() { return "T2"; }
			public String getModeOfUse() { return "B"; }
			public String getKeyVersionNumber() { return "00"; }
			public String getExportability() { return "E"; }
			public int getNumOfBlocks() { return 1; }
			public OptionalBlocks getOptionalBlocks() { return () -> new String[] { "KS0601" }; }
		};
		// With a key block, the reply's key must be of type X and 128 bits.
		Hsm9000GenericKeyRspMsg blocked = send(new Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage.ZEK, 128, null, keyBlock, null));
		assertEquals(128, blocked.getKeyUnderLmk().getKeySize());
		assertEquals("X", blocked.getKeyUnderLmk().getKeyType());
		assertArrayEquals(kcv(clear(blocked.getKeyUnderLmk())), blocked.getKcv());
	}

	@Test
	public void formKeyFromComponents() throws Exception {
		byte[][] parts = { Crypto.newKey(16), Crypto.newKey(16), Crypto.newKey(16) };
		byte[] formed = new byte[16];
		String[] components = new String[3];
		for (int i = 0; i < 3; i++) {
			// Each component is U plus hex in space-separated groups of 4. The expected key is the
			// XOR of all three components.
			components[i] = "U" + Crypto.hex(parts[i]).replaceAll("(.{4})", "$1 ");
			for (int j = 0; j < 16; j++) {
				formed[j] ^= parts[i][j];
			}
		}
		Hsm9000FormKeyRspMsg rsp = send(new Hsm9000FormKeyCmdMsg(components, "000", 2));
		KeyAndCheckValue result = rsp.getKeyAndCheckValue();
		assertEquals("U" + Crypto.hex(formed), result.getKey());
		assertEquals(Crypto.kcv(formed, 6), result.getKcv());
	}

	@Test
	public void exportUnderZmkThenImportGivesTheKeyBack() throws Exception {
		ThalesKey zmk = key('U', 16);
		for (ThalesKey original : new ThalesKey[] { key('U', 16), key('T', 24) }) {
			Hsm9000GenericKeyRspMsg exported = send(new Hsm9000ExportKeyCmdMsg("00A", original, zmk, 3));
			ThalesKey underZmk = exported.getKeyUnderZmk();
			// A 16-byte key exported under the ZMK comes back as type X, and a 24-byte key as type
			// Y.
			assertEquals(original.getKeySize() == 128 ? "X" : "Y", underZmk.getKeyType());
			assertArrayEquals(clear(original), Crypto.decrypt(clear(zmk), clear(underZmk)));

			// Importing the exported text under the same ZMK must give back the original key text
			// and the same check value.
			Hsm9000GenericKeyRspMsg imported = send(new Hsm9000ImportKeyCmdMsg("00A",
					underZmk.getKey().getBytes(), zmk.getKey().getBytes(), null));
			assertEquals(original.getKey(), imported.getKeyUnderLmk().getKey());
			assertArrayEquals(exported.getKcv(), imported.getKcv());
		}
	}

	@Test
	public void exportUnderKekUnwrapsToTheKey() throws Exception {
		ThalesKey kek = key('U', 16);
		for (ThalesKey original : new ThalesKey[] { key('U', 16), key('T', 24), key('Z', 8) }) {
			Hsm9000ExportUnderKekCmdMsg cmd = new Hsm9000ExportUnderKekCmdMsg("00a",
					original.getKey().charAt(0) + original.getKey().substring(1).toLowerCase(), kek.getKey(), 4);
			Hsm9000ExportUnderKekRspMsg rsp = send(cmd);
			assertArrayEquals(clear(original), Crypto.decrypt(clear(kek), rsp.getKeyData()));
			assertArrayEquals(kcv(clear(original)), rsp.getKeyCheckValue());
		}
	}

	@Test
	public void lmkKcvMatchesTheGeneratedKeysKcv() throws Exception {
		Hsm9000GenericKeyRspMsg generated = send(new Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage.ZEK, 128, null));
		byte[] value = clear(generated.getKeyUnderLmk());
		// Wraps the generated key's clear value with SM extension "00AU" so the LMK check-value
		// command can use it.
		ProtectedKey key = protectedKey(value, "00AU".getBytes(), null);
		Hsm9000SimpleRspMsg rsp = send(new Hsm9000GenerateLmkKcvCmdMsg(key, 5));
		// The reply holds the check value as 6 hex characters, decoded here to the 3 bytes the
		// generate reply returns.
		assertArrayEquals(generated.getKcv(), rsp.getHexDataAsBinary(6));
	}

	@Test
	public void derivedCardKeysUnwrapUnderTheKek() throws Exception {
		String mk = key('U', 16).getKey();
		ThalesKey kek = key('U', 16);
		Hsm9000DeriveCardUniqueKeysRspMsg rsp = send(new Hsm9000DeriveCardUniqueKeysCmdMsg("109", mk,
				Hsm9000DeriveCardUniqueKeysCmdMsg.EMV_OPTION_A_DERIVATION_METHOD, "4000123456789012".getBytes(), kek.getKey(), 6));
		// The three card keys are each decrypted under the KEK and checked against their returned
		// check values, in the order ENC, MAC, DEC.
		byte[][] wrapped = { rsp.getCkEncUnderKek(), rsp.getCkMacUnderKek(), rsp.getCkDecUnderKek() };
		byte[][] kcvs = { rsp.getCkEncKCV(), rsp.getCkMacKCV(), rsp.getCkDecKCV() };
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(kcv(Crypto.decrypt(clear(kek), wrapped[i])), kcvs[i]);
		}

		Hsm9000DeriveCardUniqueKeysRspMsg dcvv = send(new Hsm9000DeriveCardUniqueKeysCmdMsg("709", mk,
				Hsm9000DeriveCardUniqueKeysCmdMsg.DCVV_24BYTE_DERIVATION_METHOD, "40001234567890120001".getBytes(),
				kek.getKey(), null));
		// The dCVV derivation with 20 characters of data must return a 24-byte key under the KEK.
		byte[] dk = Crypto.decrypt(clear(kek), dcvv.getDkUnderKek());
		assertEquals(24, dk.length);
		assertArrayEquals(kcv(dk), dcvv.getDkKCV());
	}

	@Test
	public void translateKeySchemeKeepsTheKey() throws Exception {
		byte[] value = Crypto.newKey(16);
		// A lowercase scheme 'x' and lowercase hex must come back as uppercase text with scheme U
		// and the same value.
		TranslateKeySchemeRspMsg rsp = send(new TranslateKeySchemeCmdMsg(RefinedKeyUsage.ZEK, "x" + Crypto.hex(value).toLowerCase()));
		assertEquals("U" + Crypto.hex(value), rsp.getKeyUnderLmk().getKey());
	}

	@Test
	public void migrateToNewLmkKeepsTheKey() throws Exception {
		String key = key('U', 16).getKey();
		HsmDesMigrateOldToNewLmkRspMsg rsp = send(new HsmDesMigrateOldToNewLmkCmdMsg(key, 14, 3));
		assertEquals(key, rsp.getNewKeyValue());
		rsp = send(new HsmDesMigrateOldToNewLmkCmdMsg(key, "00A", 7));
		assertEquals(key, rsp.getNewKeyValue());
	}

	@Test
	public void commandsRejectBadInput() throws Exception {
		String u = key('U', 16).getKey();
		String single = Crypto.hex(Crypto.newKey(8));
		byte[] tooShort = u.substring(0, 30).getBytes();
		// Each case pairs a label with a constructor call wrapped as Input, so it can throw inside
		// the loop below.
		Object[][] cases = {
				// key usages the command does not take
				{ "K8 type 002", (Input) () -> new Hsm9000ExportUnderKekCmdMsg("002", u, u, null) },
				{ "KI type 001", (Input) () -> new Hsm9000DeriveCardUniqueKeysCmdMsg("001", u, 'A', "12".getBytes(), u, null) },
				{ "BW LMK pair 8", (Input) () -> new HsmDesMigrateOldToNewLmkCmdMsg(u, 8, 0) },
				{ "BW variant 10", (Input) () -> new HsmDesMigrateOldToNewLmkCmdMsg(u, 14, 10) },
				// LMK sets out of range
				{ "A0 LMK 100", (Input) () -> new Hsm9000GenerateKeyCmdMsg(RefinedKeyUsage.ZEK, 128, 100) },
				{ "A8 LMK -1", (Input) () -> new Hsm9000ExportKeyCmdMsg("00A", u.getBytes(), u.getBytes(), true, -1) },
				// malformed keys and data
				{ "A4 no component", (Input) () -> new Hsm9000FormKeyCmdMsg(new String[0], "000", null) },
				{ "A4 bad hex", (Input) () -> new Hsm9000FormKeyCmdMsg(new String[] { "U" + u.substring(2) + "G" }, "000", null) },
				{ "A6 short key", (Input) () -> new Hsm9000ImportKeyCmdMsg("00A", tooShort, u.getBytes(), null) },
				{ "A8 short key", (Input) () -> new Hsm9000ExportKeyCmdMsg("00A", tooShort, u.getBytes(), false, null) },
				{ "K8 short key", (Input) () -> new Hsm9000ExportUnderKekCmdMsg("001", u.substring(0, 20), u, null) },
				{ "KI single MK", (Input) () -> new Hsm9000DeriveCardUniqueKeysCmdMsg("109", single, 'A', "12".getBytes(), u, null) },
				{ "KI KEK trailing", (Input) () -> new Hsm9000DeriveCardUniqueKeysCmdMsg("109", u, 'A', "12".getBytes(), u + "0", null) },
				{ "KI data C", (Input) () -> new Hsm9000DeriveCardUniqueKeysCmdMsg("109", u, 'C', "12345".getBytes(), u, null) },
				{ "KI data 2", (Input) () -> new Hsm9000DeriveCardUniqueKeysCmdMsg("709", u, '2', "1234567890123456789A".getBytes(), u, null) },
				{ "B0 length 31", (Input) () -> new TranslateKeySchemeCmdMsg("00A", u.substring(2)) },
				{ "BW bad key", (Input) () -> new HsmDesMigrateOldToNewLmkCmdMsg("U12", "00A", null) },
		};
		// Only SecureCryptoException counts as a rejection. Any other exception escapes and fails
		// the test.
		for (Object[] c : cases) {
			try {
				((Input) c[1]).build();
				fail(c[0] + " accepted");
			} catch (SecureCryptoException expected) {
				// rejected before anything is sent
			}
		}
	}

	/**
	 * A functional interface whose build method may throw checked exceptions, so throwing
	 * constructors can be written as lambdas.
	 */
	private interface Input {
		Object build() throws Exception;
	}
}
