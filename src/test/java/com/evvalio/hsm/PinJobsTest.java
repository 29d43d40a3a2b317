/*
 * Tests the PIN and card-verification jobs by sending commands over HsmMessageStream to an
 * in-process HSM, which the StandInStreams rule starts for each stream and closes after each test.
 * PINs go in clear through encryptPin, come back under the LMK, and move to and from a ZPK through
 * the helpers, so most tests finish by decrypting or re-translating and comparing with the clear
 * PIN. Format-0 blocks are also built and enciphered locally with the JCE, so the HSM's block
 * layout is checked apart from its own round trip. The last test checks that every command
 * constructor refuses bad arguments before anything is sent.
 */
package com.evvalio.hsm;

import static com.evvalio.hsm.StandInStreams.send;
import static com.evvalio.hsm.StandInStreams.protectedKey;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.Algorithm;
import com.evvalio.securecrypto.GenerateCvvData;
import com.evvalio.securecrypto.KeyUsage;
import com.evvalio.securecrypto.PINBlockFormat;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.ps9000.messages.Hsm9000TranslatePinZpkZpkCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000TranslatePinZpkZpkRspMsg;

/**
 * The PIN and card verification value jobs, each through HsmMessageStream and the stand-in HSM.
 */
public class PinJobsTest {

	private static final String ACCOUNT = "400000123456";
	private static final String PAN = "4000001234567899";
	private static final String ZPK = "0123456789ABCDEFFEDCBA9876543210";
	private static final String ZPK2 = "89ABCDEF01234567FEDCBA9876543210";
	private static final String PVK = "1C2D3E4F5A6B7C8D8D7C6B5A4F3E2D1C";
	private static final String CVK = "0B1C2D3E4F5A6B7C7C6B5A4F3E2D1C0B";

	@Rule
	public final StandInStreams standIn = new StandInStreams();

	private static byte[] encryptPin(HsmMessageStream s, String pin) throws Exception {
		// The clear PIN and the 12-digit ACCOUNT go in as bytes, and the reply's PIN is under the
		// LMK. Other helpers and tests build on this form. An 11-digit account is refused at
		// construction, as commandsRejectInvalidArguments shows.
		HsmEncryptClearPINResponse rsp = send(s, new HsmEncryptClearPINCommand("0001", pin.getBytes(), ACCOUNT.getBytes()));
		return rsp.getEncryptedPIN();
	}

	private static String decryptPin(HsmMessageStream s, byte[] pinUnderLmk) throws Exception {
		HsmDecryptPINResponse rsp = send(s, new HsmDecryptPINCommand("0002", pinUnderLmk, ACCOUNT.getBytes()));
		return new String(rsp.getDecryptedPIN());
	}

	/** The PIN block under the ZPK, as 16 hex characters (JG). */
	private static byte[] toZpk(HsmMessageStream s, String zpk, byte[] pinUnderLmk) throws Exception {
		// This command takes the key text with a leading "U". The rejection test shows the bare
		// 32-character ZPK is refused here. The reply block is hex text, so callers that need
		// binary pass it through unhex.
		HsmTranslatePinLMK_ZPKResponse rsp = send(s,
				new HsmTranslatePinLMK_ZPKCommand("0003", ("U" + zpk).getBytes(), HsmPinFormat.FORMAT_01, ACCOUNT, pinUnderLmk));
		return rsp.getPinBlock();
	}

	/** The PIN under the LMK (JE) from a binary PIN block under the ZPK. */
	private static byte[] toLmk(HsmMessageStream s, String zpk, byte[] pinBlock) throws Exception {
		// Unlike toZpk, this command takes the bare 32-character key and an 8-byte binary block. A
		// 16-byte block, or the key with "U", is refused.
		HsmTranslatePinZPK_LMKResponse rsp = send(s,
				new HsmTranslatePinZPK_LMKCommand("0004", zpk.getBytes(), pinBlock, PINBlockFormat.ISO_FORMAT_0, ACCOUNT));
		return rsp.getPin();
	}

	private static byte[] unhex(byte[] hexText) {
		return ByteArrayUtilities.byteify_nospaces(new String(hexText));
	}

	/** The block 3DES ECB-encrypted (or decrypted) under ZPK. */
	private static byte[] underZpk(int mode, byte[] block) throws Exception {
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		// A double-length key is 32 hex characters, which gives 16 bytes, but DESede needs 24.
		// Appending the first 16 hex characters gives K1 K2 K1 as 48 hex characters, which is 24
		// bytes.
		des.init(mode, new SecretKeySpec(unhex((ZPK + ZPK.substring(0, 16)).getBytes()), "DESede"));
		return des.doFinal(block);
	}

	@Test
	public void encryptedPinDecryptsToTheSamePin() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		HsmDecryptPINResponse rsp = send(s, new HsmDecryptPINCommand("0002", encryptPin(s, "4711"), ACCOUNT.getBytes()));
		assertEquals("4711", new String(rsp.getDecryptedPIN()));
		assertEquals(12, rsp.getReferenceNumber().length);
	}

	@Test
	public void randomPinHasTheAskedLength() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		HsmGenerateRandomPINResponse rsp = send(s, new HsmGenerateRandomPINCommand("0005", ACCOUNT, 6));
		assertTrue(decryptPin(s, rsp.getPin()).matches("\\d{6}"));
	}

	@Test
	public void pinBlockFromLmkToZpkAndBackMatches() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		byte[] pin = encryptPin(s, "90210");
		byte[] block = toZpk(s, ZPK, pin);
		// The block is 16 hex characters of text, which stands for the 8-byte block.
		assertEquals(16, block.length);
		// It is unhexed because toLmk takes binary, and it must translate back to the very bytes
		// encryptPin gave.
		assertArrayEquals(pin, toLmk(s, ZPK, unhex(block)));
		// A 12-digit PIN: length field 0C, in a format-0 block built here
		byte[] iso0 = unhex("0C123456789012FF".getBytes());
		// The account field is "0000400000123456", which gives 8 bytes: 00 00 40 00 00 12 34 56.
		// Its XOR with 0C 12 34 56 78 90 12 FF is 0C 12 74 56 78 82 26 A9.
		byte[] account = unhex(("0000" + ACCOUNT).getBytes());
		for (int i = 0; i < 8; i++) {
			iso0[i] ^= account[i];
		}
		byte[] pin12 = toLmk(s, ZPK, underZpk(Cipher.ENCRYPT_MODE, iso0));
		assertEquals("123456789012", decryptPin(s, pin12));
		// The HSM exports the PIN back under the ZPK, and the JCE decrypts it. The result must
		// equal the block built above, so both sides build the same format-0 block for this PIN
		// and account.
		assertArrayEquals(iso0, underZpk(Cipher.DECRYPT_MODE, unhex(toZpk(s, ZPK, pin12))));
	}

	@Test
	public void translatePinGivesTheBlockUnderZpkOrThePinUnderLmk() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		byte[] pin = encryptPin(s, "1234");
		byte[] block = toZpk(s, ZPK, pin);
		// This command takes the hex-text block from toZpk as it is; the 8-byte form is refused.
		// It accepts the 16-digit PAN here and the 12-digit ACCOUNT on the 8000 path.
		HsmTranslatePINResponse underZpk = send(s, new HsmTranslatePINCommand(7000, ZPK.getBytes(), block,
				HsmPinFormat.FORMAT_01, PAN, HsmTranslatePINCommand.OUTPUT_UNDER_ZPK, HsmPinFormat.FORMAT_01));
		// With OUTPUT_UNDER_ZPK, the translated PIN is binary and goes straight into toLmk without
		// unhex.
		assertArrayEquals(pin, toLmk(s, ZPK, underZpk.getTranslatedPin()));
		HsmTranslatePINResponse underLmk = send(s, new HsmTranslatePINCommand(7000, ZPK.getBytes(), block,
				HsmPinFormat.FORMAT_01, PAN, HsmTranslatePINCommand.OUTPUT_UNDER_LMK38_39V9, HsmPinFormat.FORMAT_01));
		// With the LMK output selector, the result is a PIN under the LMK that decryptPin can
		// read.
		assertEquals("1234", decryptPin(s, underLmk.getTranslatedPin()));
	}

	@Test
	public void scdgTranslatePinGivesThePinUnderLmk() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		byte[] pin = encryptPin(s, "8642");
		// Mode 1 is paired with the account padded to 16 characters. The 8000 test below uses mode
		// 0 with the 12 bytes. Mode 2 is refused.
		HsmSCDGTranslatePinResponse rsp = send(s, new HsmSCDGTranslatePinCommand(7000, "0006", 1, ZPK.getBytes(),
				toZpk(s, ZPK, pin), HsmPinFormat.FORMAT_01, ("0000" + ACCOUNT).getBytes()));
		assertArrayEquals(pin, rsp.getPinBlock());
	}

	/** hsmType 8000 sends ZI and XM and reads their replies ZJ and XN. */
	@Test
	public void rg8000CodesTranslateThePin() throws Exception {
		HsmMessageStream s = standIn.stream(8000);
		byte[] pin = encryptPin(s, "5555");
		byte[] block = toZpk(s, ZPK, pin);
		HsmTranslatePINResponse ze = send(s, new HsmTranslatePINCommand(8000, ZPK.getBytes(), block,
				HsmPinFormat.FORMAT_01, ACCOUNT, HsmTranslatePINCommand.OUTPUT_UNDER_LMK38_39V9, HsmPinFormat.FORMAT_01));
		assertEquals("5555", decryptPin(s, ze.getTranslatedPin()));
		// On the 8000 path, the same block must come back as the exact LMK form that encryptPin
		// produced.
		HsmSCDGTranslatePinResponse zs = send(s, new HsmSCDGTranslatePinCommand(8000, "0006", 0, ZPK.getBytes(),
				block, HsmPinFormat.FORMAT_01, ACCOUNT.getBytes()));
		assertArrayEquals(pin, zs.getPinBlock());
	}

	@Test
	public void ps9000TranslatesPinBlockFromZpkToZpk() throws Exception {
		HsmMessageStream s = standIn.stream(9000);
		byte[] pin = encryptPin(s, "24680");
		byte[] block = unhex(toZpk(s, ZPK, pin));
		// Both keys are ProtectedKeys of algorithm DES2EDE. The account argument is 15 characters
		// here. The rejection test shows the plain 12-digit ACCOUNT refused, and a last argument
		// of 100 refused where null is accepted.
		Hsm9000TranslatePinZpkZpkRspMsg rsp = send(s, new Hsm9000TranslatePinZpkZpkCmdMsg(key(ZPK, Algorithm.DES2EDE),
				key(ZPK2, Algorithm.DES2EDE), PINBlockFormat.ISO_FORMAT_0, PINBlockFormat.ISO_FORMAT_0, "99" + ACCOUNT + "7", block, null));
		assertEquals(5, rsp.getPinLength());
		assertEquals(PINBlockFormat.ISO_FORMAT_0, rsp.getDestinationPinBlockFormat());
		// The block comes back under ZPK2, so only translating it with ZPK2 recovers the original
		// PIN under the LMK.
		assertArrayEquals(pin, toLmk(s, ZPK2, rsp.getEncryptedPinBlock()));
	}

	@Test
	public void sameCardDataGivesTheSamePvv() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		byte[] pin = encryptPin(s, "1234");
		// The PVV depends on the PIN and the PVKI. Repeating both gives the same value, and
		// changing either one changes it.
		byte[] pvv = pvv(s, pin, 1);
		assertEquals(2, pvv.length);
		assertArrayEquals(pvv, pvv(s, pin, 1));
		assertFalse(java.util.Arrays.equals(pvv, pvv(s, encryptPin(s, "4321"), 1)));
		assertFalse(java.util.Arrays.equals(pvv, pvv(s, pin, 2)));
	}

	private static byte[] pvv(HsmMessageStream s, byte[] pin, int pvki) throws Exception {
		HsmGeneratePVVResponse rsp = send(s, new HsmGeneratePVVCommand("0007", PVK.getBytes(), pin, ACCOUNT, pvki));
		// The raw reply bytes are parsed again by the factory with no command. Each PVV read
		// therefore also checks that the factory alone decodes the reply to the same value.
		HsmMessage again = new HsmMessageFactory().getMessage(7000, rsp.getMessage(), null);
		assertArrayEquals(rsp.getPVV(), ((HsmGeneratePVVResponse) again).getPVV());
		return rsp.getPVV();
	}

	@Test
	public void sameCardDataGivesTheSameCvv() throws Exception {
		HsmMessageStream s = standIn.stream(7000);
		// The CVV must be the same whether the ps9000 flag is false or true. A different expiry
		// must change it.
		String cvv = cvv(s, "2512", false);
		assertTrue(cvv.matches("\\d{3}"));
		assertEquals(cvv, cvv(s, "2512", true));
		assertFalse(cvv.equals(cvv(s, "2612", false)));
	}

	private static String cvv(HsmMessageStream s, String expiry, boolean ps9000) throws Exception {
		// Only the expiry and the service code "101" are supplied. These two vary the CVV input in
		// this test.
		GenerateCvvData data = new GenerateCvvData() {
			public String getActualExpiryDate() {
				return expiry;
			}

			public String getActualServiceCode() {
				return "101";
			}
		};
		HsmGenerateCVVResponse rsp = send(s, new HsmGenerateCVVCommand(data, PAN, key(CVK, Algorithm.DES2EDE), ps9000));
		return rsp.getCvv();
	}

	private static ProtectedKey key(String hex, Algorithm algorithm) {
		// KeyUsage is built from a lambda that returns the algorithm. HsmGenerateCVVCommand
		// refuses a key whose usage gives null.
		return protectedKey(ByteArrayUtilities.byteify_nospaces(hex), "001U".getBytes(), new KeyUsage[] { () -> algorithm });
	}

	/**
	 * Lets constructors that throw checked exceptions sit in one array of lambdas.
	 */
	private interface Build {
		Object run() throws Exception;
	}

	@Test
	public void commandsRejectInvalidArguments() {
		byte[] acct = ACCOUNT.getBytes();
		byte[] shortAcct = "40000012345".getBytes();
		byte[] pin = "1234F".getBytes();
		byte[] zpk32 = ZPK.getBytes();
		byte[] block8 = new byte[8];
		byte[] block16 = new byte[16];
		GenerateCvvData cvvData = null;
		// Most entries take a form that the tests above accept and change one argument. Examples
		// are an 11-digit account, an 8-byte block where 16 bytes are taken, a PIN without the
		// trailing F, a PVKI of 7 or -1, a half-length key, and a PAN with four extra digits.
		Build[] builds = {
				() -> new HsmEncryptClearPINCommand("0001", null, acct),
				() -> new HsmEncryptClearPINCommand("0001", pin, shortAcct),
				() -> new HsmDecryptPINCommand("0002", null, acct),
				() -> new HsmDecryptPINCommand("0002", pin, (ACCOUNT + "7").getBytes()),
				() -> new HsmGenerateRandomPINCommand("0005", "40000012345"),
				() -> new HsmTranslatePinZPK_LMKCommand("0004", ("U" + ZPK).getBytes(), block8, PINBlockFormat.ISO_FORMAT_0, ACCOUNT),
				() -> new HsmTranslatePinZPK_LMKCommand("0004", zpk32, block16, PINBlockFormat.ISO_FORMAT_0, ACCOUNT),
				() -> new HsmTranslatePinZPK_LMKCommand("0004", zpk32, block8, PINBlockFormat.ISO_FORMAT_0, "40000012345"),
				() -> new HsmTranslatePinLMK_ZPKCommand("0003", zpk32, HsmPinFormat.FORMAT_01, ACCOUNT, pin),
				() -> new HsmTranslatePinLMK_ZPKCommand("0003", ("U" + ZPK).getBytes(), HsmPinFormat.FORMAT_01, "40000012345", pin),
				() -> new HsmTranslatePINCommand(7000, null, block16, HsmPinFormat.FORMAT_01, ACCOUNT, 1, HsmPinFormat.FORMAT_01),
				() -> new HsmTranslatePINCommand(7000, zpk32, block8, HsmPinFormat.FORMAT_01, ACCOUNT, 1, HsmPinFormat.FORMAT_01),
				() -> new HsmTranslatePINCommand(7000, zpk32, block16, HsmPinFormat.FORMAT_01, "40000012345", 1, HsmPinFormat.FORMAT_01),
				() -> new HsmGeneratePVVCommand("0007", ZPK.substring(16).getBytes(), pin, ACCOUNT, 1),
				() -> new HsmGeneratePVVCommand("0007", zpk32, "1234".getBytes(), ACCOUNT, 1),
				() -> new HsmGeneratePVVCommand("0007", zpk32, pin, "40000012345", 1),
				() -> new HsmGeneratePVVCommand("0007", zpk32, pin, ACCOUNT, 7),
				() -> new HsmGeneratePVVCommand("0007", zpk32, pin, ACCOUNT, -1),
				() -> new HsmSCDGTranslatePinCommand(7000, "0006", 2, zpk32, block16, HsmPinFormat.FORMAT_01, acct),
				() -> new HsmSCDGTranslatePinCommand(7000, "0006", 1, ("U" + ZPK).getBytes(), block16, HsmPinFormat.FORMAT_01, acct),
				() -> new HsmSCDGTranslatePinCommand(7000, "0006", 1, zpk32, block8, HsmPinFormat.FORMAT_01, acct),
				() -> new HsmSCDGTranslatePinCommand(7000, "0006", 1, zpk32, block16, HsmPinFormat.FORMAT_01, shortAcct),
				() -> new Hsm9000TranslatePinZpkZpkCmdMsg(key(ZPK, Algorithm.DES2EDE), PINBlockFormat.ISO_FORMAT_0,
						PINBlockFormat.ISO_FORMAT_0, ACCOUNT, block8, null),
				() -> new Hsm9000TranslatePinZpkZpkCmdMsg(key(ZPK, Algorithm.DES2EDE), PINBlockFormat.ISO_FORMAT_0,
						PINBlockFormat.ISO_FORMAT_0, PAN, block16, null),
				() -> new Hsm9000TranslatePinZpkZpkCmdMsg(key(ZPK, Algorithm.DES2EDE), PINBlockFormat.ISO_FORMAT_0,
						PINBlockFormat.ISO_FORMAT_0, PAN, block8, 100),
				() -> new HsmGenerateCVVCommand(cvvData, "", key(ZPK, Algorithm.DES2EDE), false),
				() -> new HsmGenerateCVVCommand(cvvData, PAN + "0123", key(ZPK, Algorithm.DES2EDE), false),
				() -> new HsmGenerateCVVCommand(cvvData, PAN, key(ZPK, null), false),
		};
		// The index in the failure message names the entry. Only HsmException or
		// SecureCryptoException counts as a refusal. Any other exception, such as a
		// NullPointerException, fails the test instead of passing it.
		for (int i = 0; i < builds.length; i++) {
			try {
				builds[i].run();
				fail("case " + i + " was accepted");
			} catch (HsmException | SecureCryptoException expected) {
				// rejected
			} catch (Exception x) {
				fail("case " + i + " threw " + x);
			}
		}
	}
}
