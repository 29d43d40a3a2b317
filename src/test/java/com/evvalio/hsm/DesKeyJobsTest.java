/*
 * Each test sends commands through stream.hsmRequest and compares each reply with a value computed
 * locally from the clear key with the Crypto helpers. An exported key is expected to be that key
 * encrypted under zmk. A check value is expected to be Crypto.kcv of the clear key, taken as 6 or
 * 16 hex digits depending on the command. The rule and start() give every test its own stream for
 * model 7000, so no test sees another's connection.
 */
package com.evvalio.hsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.evvalio.hsm.standin.Crypto;
import com.evvalio.securecrypto.ThalesKey;

import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenericKeyRspMsg;

/**
 * RG7000 key management (hsmType 7000) through HsmMessageStream and the stand-in: generate keys,
 * move them between the LMK, a ZMK and a new LMK, and check values, each checked against the input.
 */
public class DesKeyJobsTest {
	/**
	 * JUnit creates a new instance for each test method, so every test draws its own random ZMK.
	 */
	private final byte[] zmk = Crypto.newKey(16);
	/**
	 * The ZMK as bare hex text, the form most command constructors here take; only setZMK below
	 * gets a scheme letter in front of it.
	 */
	private final byte[] zmkText = Crypto.hex(zmk).getBytes();
	@Rule
	public final StandInStreams standIn = new StandInStreams();
	private HsmMessageStream stream;

	@Before
	public void start() throws Exception {
		// Runs before each test, so each test gets a fresh stream.
		stream = standIn.stream(7000);
	}

	private <T> T send(HsmCommandMessage cmd, Class<T> type) throws Exception {
		// type.cast throws ClassCastException when the reply is of another class, so a wrong
		// response type fails the test at once rather than at a later getter.
		return type.cast(stream.hsmRequest(cmd));
	}

	/** The clear value of key text (the stand-in's LMK is the identity), scheme letter dropped. */
	private static byte[] clear(String keyText) {
		// Character.digit returns -1 for the scheme letters Z, U, X, T and Y, so a leading letter
		// is dropped. Text that starts with a hex digit is a single-length key and is kept whole.
		return Crypto.unhex(Character.digit(keyText.charAt(0), 16) < 0 ? keyText.substring(1) : keyText);
	}

	private String underZmk(byte[] key) throws Exception {
		// Gives the expected text of a key exported under zmk, without the scheme letter.
		return Crypto.hex(Crypto.encrypt(zmk, key));
	}

	@Test
	public void generatedKeysAgreeWithTheirCopiesAndCheckValues() throws Exception {
		// With no options set, the reply holds only the key under the LMK, and the key comes back
		// with scheme U.
		Hsm9000GenericKeyRspMsg a0 = send(new HsmGenerateKeyMessage("0001"), Hsm9000GenericKeyRspMsg.class);
		String key = a0.getKeyUnderLmk().getKey();
		assertEquals("U", a0.getKeyUnderLmk().getKeyType());
		// Crypto.kcv(..., 6) gives 6 hex digits, so getKcv must hold 3 binary bytes for the two
		// hex forms to match.
		assertEquals(Crypto.kcv(clear(key), 6), Crypto.hex(a0.getKcv()));

		// G9: the form that also exports the new key under a ZMK
		HsmGenerateKeyMessage exported = new HsmGenerateKeyMessage("0002");
		// The ZMK is passed as key text with a U in front, and X asks for the exported copy in
		// scheme X.
		exported.setZMK(("U" + new String(zmkText)).getBytes(), (byte) 'X');
		Hsm9000GenericKeyRspMsg both = send(exported, Hsm9000GenericKeyRspMsg.class);
		key = both.getKeyUnderLmk().getKey();
		ThalesKey underZmk = both.getKeyUnderZmk();
		assertEquals("X", underZmk.getKeyType());
		// The exported text after its X must equal the LMK copy encrypted locally under zmk, which
		// ties both copies to one clear key.
		assertEquals(underZmk.getKey().substring(1), underZmk(clear(key)));
		assertEquals(Crypto.kcv(clear(key), 6), Crypto.hex(both.getKcv()));

		// This command takes the bare hex ZMK and returns both copies as text bytes.
		HsmGenerateZPKResponse ia = send(new HsmGenerateZPKCommand("0003", zmkText), HsmGenerateZPKResponse.class);
		byte[] zpk = clear(new String(ia.getZPKUnderLMK()));
		assertEquals(new String(ia.getZPKUnderZMK()).substring(1), underZmk(zpk));
		// Here the check value is 16 digits of text, unlike the 3 binary bytes of the generate-key
		// replies.
		assertEquals(Crypto.kcv(zpk, 16), new String(ia.getCheckValue()));

		// A fresh clear key, encrypted under zmk here, goes in; the reply must give that same key
		// back as plain hex with its 16-digit check value.
		zpk = Crypto.newKey(16);
		HsmGenerateDoubleZPKResponse ko = send(new HsmGenerateDoubleZPKCommand("0004", zmkText,
				underZmk(zpk).getBytes()), HsmGenerateDoubleZPKResponse.class);
		assertEquals(Crypto.hex(zpk), new String(ko.getZPK()));
		assertEquals(Crypto.kcv(zpk, 16), new String(ko.getZPKCheckValue()));
	}

	@Test
	public void keysMovedToAZmkOrANewLmkComeBackUnchanged() throws Exception {
		// An 8-byte key, so 16 hex digits and no scheme letter; keysOfAWrongLengthAreRejected
		// shows that 20 digits are refused.
		byte[] zpk = Crypto.hex(Crypto.newKey(8)).getBytes();
		byte[] out = send(new HsmZPKFromLMKToZMKCommand("0005", zmkText, zpk), HsmZPKFromLMKToZMKResponse.class).getZPK();
		assertEquals(underZmk(clear(new String(zpk))), new String(out));
		// Importing the exported text must return the exact input, so export and import are
		// checked against each other.
		assertArrayEquals(zpk, send(new HsmZPKFromZMKToLMKCommand("0006", zmkText, out),
				HsmZPKFromZMKToLMKResponse.class).getZPK());

		byte[] pvk = Crypto.hex(Crypto.newKey(8)).getBytes();
		out = send(new HsmPVKFromLMKToZMKCommand("0007", zmkText, pvk), HsmPVKFromLMKToZMKResponse.class).getPVK();
		assertEquals(underZmk(clear(new String(pvk))), new String(out));
		assertArrayEquals(pvk, send(new HsmPVKFromZMKToLMKCommand("0008", zmkText, out),
				HsmPVKFromZMKToLMKResponse.class).getPVK());

		byte[] old = Crypto.hex(Crypto.newKey(16)).getBytes();
		// The translated key must equal the input byte for byte, so the scheme and digits are both
		// kept.
		assertArrayEquals(old, send(new HsmTranslateDESKeyLMKChangeCommand("0009",
				HsmTranslateDESKeyLMKChangeCommand.LMK_PAIR_14_15, 1, old), HsmTranslateDESKeyLMKChangeResponse.class)
				.getNewKey());

		// GI: a DES key under an RSA public key, imported with the private key given in the command
		KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The key is encrypted locally with the public half; the private half goes into the
		// command through setSecretKey so that the import can decrypt it.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
		byte[] des = Crypto.newKey(16);
		HsmImportDESKey gi = new HsmImportDESKey("0010", "01".getBytes(), 1, 0, cipher.doFinal(des), 0);
		gi.setSecretKey(rsa.getPrivate().getEncoded());
		// G4: with an option set, the options follow a ';' and nothing after them
		gi.setLMKKeyScheme((byte) 'X');
		gi.setKeyCheckValueType((byte) '1');
		HsmImportDESKeyResponse imported = send(gi, HsmImportDESKeyResponse.class);
		// Scheme X was requested, so the expected text is X followed by the clear key in hex.
		assertEquals("X" + Crypto.hex(des), new String(imported.getDESKey()));
		assertEquals(Crypto.kcv(des, 6), new String(imported.getkeyCheckValue()));
	}

	@Test
	public void checkValuesMatchTheKey() throws Exception {
		// the check value of a BDK that BI generated
		byte[] bdk = send(new HsmGenerateBDKMessage("0011"), HsmGenerateBDKResponse.class).getBDK();
		// clear() strips the BDK's scheme letter, and 16 bytes confirms it is double length.
		byte[] key = clear(new String(bdk));
		assertEquals(16, key.length);
		// The BDK text is passed under the ZPK key type code; with check value type '1', the reply
		// is compared with a 6-digit kcv.
		HsmGenerateKeyCheckValue ka = new HsmGenerateKeyCheckValue("0011", bdk, HsmGenerateKeyCheckValue.ZPK_KEY_TYPE_CODE);
		ka.setKeyCheckValueType((byte) '1');
		assertEquals(Crypto.kcv(key, 6),
				new String(send(ka, HsmGenerateKeyCheckValueResponse.class).getKeyCheckValue()));
		// This command takes the clear key as hex, and its reply is compared with a 16-digit kcv.
		HsmGenerateLMKKeyCheckValue bu = new HsmGenerateLMKKeyCheckValue("0012", HsmGenerateLMKKeyCheckValue.LMK_14_15,
				(byte) 0, Crypto.hex(key).getBytes());
		assertEquals(Crypto.kcv(key, 16),
				new String(send(bu, HsmGenerateLMKKeyCheckValueResponse.class).getKeyCheckValue()));
	}

	@Test
	public void keysOfAWrongLengthAreRejected() throws Exception {
		byte[] k16 = "0123456789ABCDEF".getBytes();
		byte[] k20 = "0123456789ABCDEF0123".getBytes();
		// These constructors check key lengths and throw at once: 20 digits is never accepted, 16
		// is refused for a ZMK, and 32 is refused for a PVK.
		assertThrows(HsmException.class, () -> new HsmZPKFromZMKToLMKCommand("0001", k16, k16));
		assertThrows(HsmException.class, () -> new HsmZPKFromLMKToZMKCommand("0001", zmkText, k20));
		assertThrows(HsmException.class, () -> new HsmPVKFromZMKToLMKCommand("0001", k20, k16));
		assertThrows(HsmException.class, () -> new HsmPVKFromLMKToZMKCommand("0001", zmkText, zmkText));
		assertThrows(HsmException.class, () -> new HsmGenerateZPKCommand("0001", k20));
		assertThrows(HsmException.class, () -> new HsmTranslateDESKeyLMKChangeCommand("0001",
				HsmTranslateDESKeyLMKChangeCommand.LMK_PAIR_14_15, 1, k20));
		assertThrows(HsmException.class, () -> new HsmGenerateLMKKeyCheckValue("0001",
				HsmGenerateLMKKeyCheckValue.LMK_14_15, (byte) 0, k20));
		// checked when the command is built for sending
		assertThrows(HsmException.class, () -> stream.hsmRequest(new HsmImportDESKey("0001", "001".getBytes(), 1, 0, k16, 0)));
		assertThrows(HsmException.class, () -> stream.hsmRequest(new HsmGenerateKeyCheckValue("0001", k16, 4)));
	}
}
