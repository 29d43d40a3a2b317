/*
 * Tests the MULTOS, SCDG memory block, VOP key and data, sensitive data translation and data
 * recovery commands through streams from the StandInStreams rule. Most tests use type 7000, one
 * uses 9000, and two repeat their flow on both 7000 and 8000. Each flow feeds one command's output
 * into the next command, then checks the result against a local computation with Crypto,
 * MessageDigest or the JCE. The last three tests send nothing: they check canExecuteOn, and they
 * check that constructors throw HsmException on bad lengths, modes, types and ranges.
 */
package com.evvalio.hsm;

import static com.evvalio.hsm.StandInStreams.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;

import com.evvalio.hsm.standin.Crypto;

import net.cytelin.securecrypto.ps9000.messages.Hsm9000SimpleRspMsg;

/**
 * The MULTOS, SCDG memory block, VOP key and sensitive data jobs, each through HsmMessageStream and
 * the stand-in HSM (keys "under the LMK" are clear there), and the checks their commands make on input.
 */
public class MultosScdgVopJobsTest {

	/**
	 * Every command in these tests carries this same header.
	 */
	private static final String HDR = "0016";
	/**
	 * 16 bytes, which is two DES blocks, so ECB and CBC need no padding.
	 */
	private static final byte[] DATA = "sixteen byte msg".getBytes();
	/**
	 * Plain int modes for the VOP and derive commands; the input tests show that 2 is refused.
	 */
	private static final int ECB = 0;
	private static final int CBC = 1;

	@Rule
	public final StandInStreams standIn = new StandInStreams();

	/** A new DES key of n bytes as the hex text VOP commands take. */
	private static byte[] hexKey(int n) {
		// n raw key bytes become 2n hex characters, so hexKey(16) gives 32 bytes of text.
		return Crypto.hex(Crypto.newKey(n)).getBytes();
	}

	/**
	 * Builds the expected input of a hash or check: chain then data, plaintext then ciphertext, or
	 * one block then the next.
	 */
	private static byte[] concat(byte[] a, byte[] b) {
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	@Test
	public void multosImportedKeysFeedHashAndKtuTranslation() throws Exception {
		// The same MULTOS flow runs on types 7000 and 8000, each with its own stream.
		for (int type : new int[] { 7000, 8000 }) {
			HsmMessageStream stream = standIn.stream(type);
			byte[] modulus = Crypto.random(128);
			// Importing returns the modulus unchanged plus a MAC over it; the hash command then
			// takes that MAC together with the same modulus.
			HsmImportHashModulusResponse imported = send(stream, new HsmImportHashModulusCommand(type, HDR, modulus));
			assertArrayEquals(modulus, imported.getPublicKey());
			byte[] chain = Crypto.random(20);
			HsmMultosAsymmetricHashResponse hash = send(stream,
					new HsmMultosAsymmetricHashCommand(type, HDR, imported.getMAC(), modulus, chain, DATA));
			// The asymmetric hash must equal SHA-1 over the 20-byte chain value followed by the
			// data.
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(concat(chain, DATA)), hash.getDigest());

			byte[] tkck = Crypto.random(64);
			HsmImportMultosCAPublicKeyResponse ca = send(stream,
					new HsmImportMultosCAPublicKeyCommand(type, HDR, HsmImportMultosCAPublicKeyCommand.TKCK, tkck));
			assertArrayEquals(tkck, ca.getTKCK_PK());
			byte[] kek = Crypto.newKey(16);
			byte[] ktu = Crypto.random(16);
			HsmMultosTranslateKTUResponseMessage translated = send(stream, new HsmMultosTranslateKTUMessage(HDR,
					Crypto.hex(kek).getBytes(), HsmMultosTranslateKTUMessage.MULTOS_V4_LMK_38_39, ktu, Crypto.random(100),
					ca.getMAC(), tkck));
			// The KEK travels as hex text, and the translated KTU must decrypt under the clear KEK
			// to the 16 random bytes that were sent.
			assertArrayEquals(ktu, Crypto.decrypt(kek, translated.getKTU()));
		}
	}

	@Test
	public void ps9000TranslatesMultosKtu() throws Exception {
		byte[] key = Crypto.newKey(16);
		byte[] ktu = Crypto.random(24);
		// The key goes in as 'U' key text; the reply's data, read from position 3, holds the
		// translated KTU.
		Hsm9000SimpleRspMsg reply = send(standIn.stream(9000), new net.cytelin.securecrypto.ps9000.messages.Hsm9000TranslateMultosCmdMsg(
				Crypto.keyText('U', key).getBytes(), (byte) '1', ktu, Crypto.random(100), Crypto.random(4), Crypto.random(64), null));
		// The field at position 3 must read "024", which matches the 24-byte KTU; the bytes from
		// there on must decrypt under the key to the KTU.
		assertEquals("024", new String(reply.getData(3)));
		assertArrayEquals(ktu, Crypto.decrypt(key, reply.getAllDataFromPos(3)));
	}

	@Test
	public void scdgMemoryBlockLoadMoveChecksumHashEncrypt() throws Exception {
		// The memory block flow runs on types 7000 and 8000.
		for (int type : new int[] { 7000, 8000 }) {
			HsmMessageStream stream = standIn.stream(type);
			byte[] plain = Crypto.random(16);
			byte[] cipher = Crypto.random(8);
			// The 24 bytes the block should hold after both loads: 16 bytes of plaintext at offset
			// 0 and 8 bytes of ciphertext at offset 16.
			byte[] loaded = concat(plain, cipher);
			HsmSCDGMAGAllocateMemoryResponse allocated = send(stream, new HsmSCDGMAGAllocateMemoryCommand(type, HDR, 64, (byte) 0));
			assertEquals(HsmSCDGMAGAllocateMemoryResponse.HSM_NON_TAMPER_PROTECTED_MEMORY, allocated.getMemoryBlockStatus());
			assertFalse(allocated.isMemoryTamperProtected());
			HsmSCDGMAGLoadPlainTextResponse plainLoaded = send(stream, new HsmSCDGMAGLoadPlainTextCommand(type, HDR, 0, plain));
			assertEquals(16, plainLoaded.getNumberBytesLoaded());
			// Loaded at offset 16, right after the plaintext, so the two loads fill offsets 0 to
			// 23.
			HsmSCDGMAGLoadCipherTextResponse cipherLoaded = send(stream, new HsmSCDGMAGLoadCipherTextCommand(type, HDR, 16,
					HsmSCDGMAGLoadCipherTextCommand.CIPHERTEXT_SINGLE_DES_LMK_38_39_V9, cipher));
			assertEquals(8, cipherLoaded.getNumberBytesLoaded());
			// Copies 24 bytes from offset 0 to offset 32; the cast checks only the reply type.
			assertNotNull((HsmSCDGMAGMoveDataResponse) send(stream, new HsmSCDGMAGMoveDataCommand(type, HDR, 0, 24, 32)));

			// from here on the sub-commands read the moved copy at 32
			HsmSCDGMAGCalcCheckSumResponse checksum = send(stream,
					new HsmSCDGMAGCalcCheckSumCommand(type, HDR, 32, 24, new byte[] { 0, 0, 1, 0 }));
			// Starts from the initial value {0,0,1,0}, which is 0x100, and adds each byte as
			// unsigned, so a byte 0xFF adds 255 rather than -1.
			int sum = 0x100;
			for (byte b : loaded) {
				sum += b & 0xFF;
			}
			// The sum is compared as 4 big-endian bytes, the default byte order of ByteBuffer.
			assertArrayEquals(ByteBuffer.allocate(4).putInt(sum).array(), checksum.getCheckSum());
			// SHA-1 over the 24 bytes at offset 32 must equal SHA-1 of the loaded data, which also
			// shows that the move copied them.
			HsmSCDGMAGCalculateHashResponse hash = send(stream,
					new HsmSCDGMAGCalculateHashCommand(type, HDR, 32, 24, HsmSCDGMAGCalculateHashCommand.SHA_1, null, 24));
			assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(loaded), hash.getHash());

			HsmSCDGMAGGenDESKeyResponse key = send(stream,
					new HsmSCDGMAGGenDESKeyCommand(type, HDR, HsmSCDGMAGGenDESKeyCommand.DOUGLE_LENGTH_DES_KEY));
			assertEquals(16, key.getKey().length);
			byte[] iv = Crypto.random(8);
			// The generated key and a supplied IV encrypt the 24 bytes at offset 32 in CBC; a
			// local CBC decrypt with the same key and IV must give the loaded data.
			HsmSCDGMAGEncryptDataResponse encrypted = send(stream, new HsmSCDGMAGEncryptDataCommand(type, HDR, 32, 24,
					HsmSCDGMAGEncryptDataCommand.CBC_ENCRYPTION_METHOD_SUPPLIED_IV, iv,
					HsmSCDGMAGEncryptDataCommand.DOUBLE_LENGTH_RANDOM_DES_ENCRYPTION_KEY_TYPE, key.getKey()));
			assertArrayEquals(loaded, Crypto.decryptCbc(key.getKey(), iv, encrypted.getEncryptedData()));
			// Frees the block at the end of each pass over a type.
			assertNotNull((HsmSCDGMAGDeallocateResponse) send(stream, new HsmSCDGMAGDeallocateCommand(type, HDR)));
		}
	}

	@Test
	public void vopKeysExportImportDeriveAndData() throws Exception {
		HsmMessageStream stream = standIn.stream(7000);
		// The generated key is used as raw bytes by every later command in this test.
		HsmVOPGenerateKeyResponse generated = send(stream, new HsmVOPGenerateKey(HDR, 3, HsmVOPTypes.VOP_32_BYTE_KEY, 5));
		byte[] key = generated.getKey();
		assertEquals(32, key.length);
		byte[] kek = hexKey(16);
		byte[] iv = Crypto.random(8);
		// Exported in CBC under a 32-hex-character KEK and an IV, then imported with the same
		// arguments. The export must differ from the key, and the import must return it.
		HsmVOPExportKeyResponse exported = send(stream, new HsmVOPExportKeyCommand(HDR, HsmVOPImpExCommand.CBC_MODE, kek, iv,
				key, HsmVOPImpExCommand.USER_KEY_LMK_38_39, 1));
		assertFalse(Arrays.equals(key, exported.getEncryptedKey()));
		HsmVOPImportKeyResponse imported = send(stream, new HsmVOPImportKeyCommand(HDR, HsmVOPImpExCommand.CBC_MODE, kek, iv,
				exported.getEncryptedKey(), HsmVOPImpExCommand.USER_KEY_LMK_38_39, 1));
		assertArrayEquals(key, imported.getDecryptedKey());

		// Encrypt and decrypt take the same mode, key, IV and the arguments 1 and 30, so together
		// they must round trip the 16 bytes.
		HsmVOPEncryptDataResponse encrypted = send(stream, new HsmVOPEncryptDataCommand(HDR, CBC, 1, 30, key, iv, DATA));
		assertFalse(Arrays.equals(DATA, encrypted.getEncryptedData()));
		HsmVOPDecryptDataResponse decrypted = send(stream,
				new HsmVOPDecryptDataCommand(HDR, CBC, 1, 30, key, iv, encrypted.getEncryptedData()));
		assertArrayEquals(DATA, decrypted.getDecryptedData());

		// the derived key is each block encrypted under the derivation key: decrypting it gives the blocks
		byte[] data1 = Crypto.random(8);
		byte[] data2 = Crypto.random(8);
		HsmVOPDeriveKeyResponse derived = send(stream, new HsmVOPDeriveKeyCommand(HDR, HsmVOPDeriveKeyCommand.ECB_ENCRYPTION_MODE,
				HsmVOPDeriveKeyCommand.KEY_TYPE_LMK_PAIR_28_29, 0, 9, HsmVOPDeriveKeyCommand.DERIVATION_LMK_PAIR_28_29, key,
				data1, iv, data2, null));
		// The derived key comes back as hex text, so Crypto.unhex restores its 16 bytes before the
		// ECB decrypt under the same key.
		HsmVOPDecryptDataResponse blocks = send(stream,
				new HsmVOPDecryptDataCommand(HDR, ECB, 1, 30, key, null, Crypto.unhex(new String(derived.getDerivedKey()))));
		assertArrayEquals(concat(data1, data2), blocks.getDecryptedData());
	}

	@Test
	public void sensitiveDataTranslatedAndDataRecovered() throws Exception {
		HsmMessageStream stream = standIn.stream(7000);
		byte[] from = hexKey(16);
		byte[] to = hexKey(8);
		byte[] iv = Crypto.random(8);
		// DATA is first encrypted in CBC under the 32-hex-character source key.
		HsmVOPEncryptDataResponse underFrom = send(stream, new HsmVOPEncryptDataCommand(HDR, CBC, 1, 30, from, iv, DATA));
		// an IV given for an ECB side is dropped
		HsmTranslateSensitiveDataResponse translated = send(stream, new HsmTranslateSensitiveDataCommand(HDR,
				HsmTranslateSensitiveDataCommand.CBC_ECB, HsmTranslateSensitiveDataCommand.LMK_4_5, 0, from, iv,
				HsmTranslateSensitiveDataCommand.LMK_6_7, 0, to, iv, underFrom.getEncryptedData()));
		// The translation is CBC to ECB, so the result decrypts in ECB under the 16-hex-character
		// target key and must give DATA again.
		HsmVOPDecryptDataResponse clear = send(stream,
				new HsmVOPDecryptDataCommand(HDR, ECB, 1, 30, to, iv, translated.getEncryptedSensitiveData()));
		assertArrayEquals(DATA, clear.getDecryptedData());

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// DATA is encrypted under the private key, so recovery needs the public key, which travels
		// as DER with its MAC.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
		RSAPublicKey publicKey = (RSAPublicKey) pair.getPublic();
		byte[] der = Crypto.rsaPublicKeyDer(publicKey.getModulus(), publicKey.getPublicExponent());
		// The DER public key gets a MAC first; the recover command then takes that MAC with the
		// same DER.
		HsmGeneratePublicKeyMACResponse eo = send(stream, new HsmGeneratePublicKeyMAC(1, der, null));
		HsmRecoverDataResponse recovered = send(stream, new HsmRecoverDataCommand(HDR, 1, rsa.doFinal(DATA),
				eo.getMAC(), der));
		assertArrayEquals(DATA, recovered.getRecoveredData());
	}

	@Test
	public void sensitiveDataRunsOnRg7000OnlyWithAKeyOrInSoftware() {
		// Following the local name, 2 means no key supplied. canExecuteOn refuses it on 7000
		// unless the last argument is true, accepts it on 8000, and on 7000 accepts a supplied key
		// such as LMK_4_5.
		int noKeySupplied = 2;
		assertFalse(HsmTranslateSensitiveDataCommand.canExecuteOn(7000, noKeySupplied, false));
		assertTrue(HsmTranslateSensitiveDataCommand.canExecuteOn(7000, noKeySupplied, true));
		assertTrue(HsmTranslateSensitiveDataCommand.canExecuteOn(8000, noKeySupplied, false));
		assertTrue(HsmTranslateSensitiveDataCommand.canExecuteOn(7000, HsmTranslateSensitiveDataCommand.LMK_4_5, false));
	}

	@Test
	public void multosAndScdgCommandsRejectInvalidInput() {
		byte[] mac = new byte[4];
		byte[] k = new byte[16];
		byte[] none = new byte[0];
		// Hash refusals in order: a 3-byte MAC, an empty modulus, an empty chain (also through the
		// seven-argument form), and empty data.
		assertThrows(HsmException.class, () -> new HsmMultosAsymmetricHashCommand(7000, HDR, new byte[3], k, k, DATA));
		assertThrows(HsmException.class, () -> new HsmMultosAsymmetricHashCommand(7000, HDR, mac, none, k, DATA));
		assertThrows(HsmException.class, () -> new HsmMultosAsymmetricHashCommand(7000, HDR, mac, k, none, k, DATA));
		assertThrows(HsmException.class, () -> new HsmMultosAsymmetricHashCommand(7000, HDR, mac, k, none, DATA));
		assertThrows(HsmException.class, () -> new HsmMultosAsymmetricHashCommand(7000, HDR, mac, k, k, none));
		byte v3 = HsmMultosTranslateKTUMessage.MULTOS_V3_LMK_24_25;
		// KTU refusals: a 16-byte key with the V3 mode, a mode byte the command does not accept,
		// and a 3-byte MAC.
		assertThrows(HsmException.class, () -> new HsmMultosTranslateKTUMessage(HDR, k, v3, k, k, mac, k));
		assertThrows(HsmException.class, () -> new HsmMultosTranslateKTUMessage(HDR, new byte[32], (byte) 0x34, k, k, mac, k));
		assertThrows(HsmException.class, () -> new HsmMultosTranslateKTUMessage(HDR, new byte[32], v3, k, k, new byte[3], k));

		// SCDG refusals: empty plaintext, a ciphertext type of 7, empty ciphertext, a 3-byte
		// initial checksum and a key length type of 3. For encryption: method 5, key type 4, an
		// empty key, and a 7-byte IV with method 4.
		assertThrows(HsmException.class, () -> new HsmSCDGMAGLoadPlainTextCommand(7000, HDR, 0, none));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGLoadCipherTextCommand(7000, HDR, 0, (byte) 7, k));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGLoadCipherTextCommand(7000, HDR, 0, (byte) 1, none));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGCalcCheckSumCommand(7000, HDR, 0, 8, new byte[3]));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGGenDESKeyCommand(7000, HDR, (byte) 3));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGEncryptDataCommand(7000, HDR, 0, 8, (byte) 5, null, (byte) 1, k));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGEncryptDataCommand(7000, HDR, 0, 8, (byte) 2, null, (byte) 4, k));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGEncryptDataCommand(7000, HDR, 0, 8, (byte) 2, null, (byte) 1, none));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGEncryptDataCommand(7000, HDR, 0, 8, (byte) 4, new byte[7], (byte) 1, k));
		byte sha1 = HsmSCDGMAGCalculateHashCommand.SHA_1;
		// Negative offset or length, and 1 as the hash type, are refused; the last line passes 3
		// where SHA_1 goes.
		assertThrows(HsmException.class, () -> new HsmSCDGMAGCalculateHashCommand(7000, HDR, -1, 8, sha1, null, 8));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGCalculateHashCommand(7000, HDR, 0, -1, sha1, null, 8));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGCalculateHashCommand(7000, HDR, 0, 8, (byte) 1, null, 8));
		assertThrows(HsmException.class, () -> new HsmSCDGMAGCalculateHashCommand(7000, HDR, 0, 8, (byte) 3, sha1, null));
	}

	@Test
	public void vopSensitiveAndRecoverCommandsRejectInvalidInput() {
		byte[] k = new byte[16];
		byte[] iv = new byte[8];
		byte[] bad = new byte[7];
		byte type = HsmVOPImpExCommand.USER_KEY_LMK_38_39;
		// Export and import refusals: a 7-byte KEK or key, ECB mode for import, a 7-byte IV, a key
		// type of 3 and a count of 0.
		assertThrows(HsmException.class, () -> new HsmVOPExportKeyCommand(HDR, CBC, bad, iv, k, type, 1));
		assertThrows(HsmException.class, () -> new HsmVOPExportKeyCommand(HDR, CBC, k, iv, bad, type, 1));
		assertThrows(HsmException.class, () -> new HsmVOPImportKeyCommand(HDR, ECB, k, iv, k, type, 1));
		assertThrows(HsmException.class, () -> new HsmVOPImportKeyCommand(HDR, CBC, k, bad, k, type, 1));
		assertThrows(HsmException.class, () -> new HsmVOPImportKeyCommand(HDR, CBC, k, iv, k, (byte) 3, 1));
		assertThrows(HsmException.class, () -> new HsmVOPImportKeyCommand(HDR, CBC, k, iv, k, type, 0));

		// In the VOP data commands, mode 2, 0 in place of 1, and 31 in place of 30 are refused, as
		// are a 7-byte key or IV; 993 bytes of data are refused where 16 pass.
		assertThrows(HsmException.class, () -> new HsmVOPEncryptDataCommand(HDR, 2, 1, 30, k, iv, DATA));
		assertThrows(HsmException.class, () -> new HsmVOPEncryptDataCommand(HDR, CBC, 0, 30, k, iv, DATA));
		assertThrows(HsmException.class, () -> new HsmVOPEncryptDataCommand(HDR, CBC, 1, 31, k, iv, DATA));
		assertThrows(HsmException.class, () -> new HsmVOPEncryptDataCommand(HDR, CBC, 1, 30, bad, iv, DATA));
		assertThrows(HsmException.class, () -> new HsmVOPDecryptDataCommand(HDR, CBC, 1, 30, k, bad, DATA));
		assertThrows(HsmException.class, () -> new HsmVOPDecryptDataCommand(HDR, CBC, 1, 30, k, iv, new byte[993]));

		// Derive refusals: mode 2, then 11, 10, 10 and 7 in the four numeric slots, a 7-byte key,
		// and a 7-byte last block with CBC.
		assertThrows(HsmException.class, () -> new HsmVOPDeriveKeyCommand(HDR, 2, 0, 0, 0, 0, k, iv, null, null, null));
		assertThrows(HsmException.class, () -> new HsmVOPDeriveKeyCommand(HDR, ECB, 11, 0, 0, 0, k, iv, null, null, null));
		assertThrows(HsmException.class, () -> new HsmVOPDeriveKeyCommand(HDR, ECB, 0, 10, 0, 0, k, iv, null, null, null));
		assertThrows(HsmException.class, () -> new HsmVOPDeriveKeyCommand(HDR, ECB, 0, 0, 10, 0, k, iv, null, null, null));
		assertThrows(HsmException.class, () -> new HsmVOPDeriveKeyCommand(HDR, ECB, 0, 0, 0, 7, k, iv, null, null, null));
		assertThrows(HsmException.class, () -> new HsmVOPDeriveKeyCommand(HDR, ECB, 0, 0, 0, 0, bad, iv, null, null, null));
		assertThrows(HsmException.class, () -> new HsmVOPDeriveKeyCommand(HDR, CBC, 0, 0, 0, 0, k, iv, iv, iv, bad));

		// Translate refusals: a 7-byte source key, a CBC source with no IV, mode 1 with a 7-byte
		// target IV, a 7-byte target key, 993 bytes of data, and mode 4.
		int cbcEcb = HsmTranslateSensitiveDataCommand.CBC_ECB;
		assertThrows(HsmException.class, () -> new HsmTranslateSensitiveDataCommand(HDR, cbcEcb, 0, 0, bad, iv, 0, 0, k, null, DATA));
		assertThrows(HsmException.class, () -> new HsmTranslateSensitiveDataCommand(HDR, cbcEcb, 0, 0, k, null, 0, 0, k, null, DATA));
		assertThrows(HsmException.class, () -> new HsmTranslateSensitiveDataCommand(HDR, 1, 0, 0, k, null, 0, 0, k, bad, DATA));
		assertThrows(HsmException.class, () -> new HsmTranslateSensitiveDataCommand(HDR, cbcEcb, 0, 0, k, iv, 0, 0, bad, null, DATA));
		assertThrows(HsmException.class, () -> new HsmTranslateSensitiveDataCommand(HDR, cbcEcb, 0, 0, k, iv, 0, 0, k, null, new byte[993]));
		assertThrows(HsmException.class, () -> new HsmTranslateSensitiveDataCommand(HDR, 4, 0, 0, k, iv, 0, 0, k, iv, DATA));

		// Recover refusals: null data, a 3-byte MAC, and a null DER key.
		assertThrows(HsmException.class, () -> new HsmRecoverDataCommand(HDR, 1, null, new byte[4], k));
		assertThrows(HsmException.class, () -> new HsmRecoverDataCommand(HDR, 1, k, new byte[3], k));
		assertThrows(HsmException.class, () -> new HsmRecoverDataCommand(HDR, 1, k, new byte[4], null));
	}
}
