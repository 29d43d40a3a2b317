/*
 * Round-trips messages through HsmMessageFactory for model 7000, always passing null as the third
 * argument. Commands are turned into wire bytes and decoded back, and the result must have the
 * same class and message text. Replies are built from a decoded command, decoded again by the same
 * factory, and checked by reply() for the expected code and header before their fields are
 * compared.
 */
package com.evvalio.hsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * HSM side: received commands decoded by the factory, and replies built locally then parsed back.
 */
public class HsmDecodeEncodeTest {
	private static final byte[] TAK = "0123456789ABCDEF".getBytes();
	/**
	 * One factory decodes both commands and replies.
	 */
	private final HsmMessageFactory factory = new HsmMessageFactory();

	private HsmMessage decode(HsmMessage sent) throws HsmException {
		return factory.getMessage(7000, sent.getMessage(), null);
	}

	/** Parses a built reply and checks it answers cmd as the client expects (same header, code + 1). */
	private HsmMessage reply(HsmCommandMessage cmd, HsmResponseMessage built) throws HsmException {
		HsmMessage parsed = decode(built);
		// A reply's command value is the request's plus one, and its code bytes must match what
		// HsmMessage.getCommand gives for that value.
		assertEquals(cmd.getCommandValue() + 1, parsed.getCommandValue());
		assertArrayEquals(HsmMessage.getCommand(cmd.getCommandValue() + 1), parsed.getCommand());
		// The header given to the command, such as "0007", must come back unchanged in the reply.
		assertArrayEquals(cmd.getMessageHeader(), parsed.getMessageHeader());
		return parsed;
	}

	@Test
	public void decodedCommandsKeepTheirFields() throws Exception {
		HsmGenerateKeyMessage genKey = new HsmGenerateKeyMessage("0001");
		genKey.setType("00A".getBytes());
		genKey.setScheme((byte) 'X');
		HsmLoadSecretKey load = new HsmLoadSecretKey("0002", "secret key bytes".getBytes());
		// Optional fields are set so that the decoder must keep them, not only the required ones.
		load.setKeyIndex(7);
		HsmCommandMessage[] sent = {
				new HsmGenerateLargeMsgMAC("0003", HsmGenerateLargeMsgMAC.FIRST_BLOCK, TAK, TAK, "MAC test data".getBytes()),
				new HsmCancelAuthorisedState("0004"), genKey, load };
		for (HsmCommandMessage cmd : sent) {
			HsmMessage got = decode(cmd);
			assertEquals(cmd.getClass(), got.getClass());
			// Comparing the whole message text checks every field and its order.
			assertEquals(new String(cmd.getMessage()), new String(got.getMessage()));
		}

		// Two 2-byte blocks decode to a count of 2 and the four bytes joined in order.
		HsmStoreUserData store = (HsmStoreUserData) decode(
				new HsmStoreUserData("0005", 100, new byte[][] { { 0, 1 }, { 2, 3 } }));
		assertEquals(100, store.getAddress());
		assertEquals(2, store.getBlockCount());
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, store.getBlocks());
		HsmReadUserData read = (HsmReadUserData) decode(new HsmReadUserData("0006", 101, 12));
		assertEquals(101, read.getAddress());
		assertEquals(12, read.getBlockCount());
	}

	@Test
	public void builtRepliesParseBackToTheirValues() throws Exception {
		HsmGenerateRandomNumberCommand yo = (HsmGenerateRandomNumberCommand) decode(
				new HsmGenerateRandomNumberCommand("0007", 8));
		assertEquals(8, yo.getRandomNumberLength());
		// The bytes include zero and values with the high bit set, which must come back unchanged
		// as raw binary.
		byte[] random = { (byte) 0x80, 0x19, 0, 0x7F, 1, 2, 3, 4 };
		assertArrayEquals(random, ((HsmGenerateRandomNumberResponse) reply(yo,
				new HsmGenerateRandomNumberResponse(yo, 0, random))).getRandomNumberBytes());

		HsmVOPEncryptDataCommand yy = (HsmVOPEncryptDataCommand) decode(new HsmVOPEncryptDataCommand(
				"0008", HsmVOPEncDecCommand.ECB_ENCRYPTION_MODE, 1, 30, TAK, null, "clear data".getBytes()));
		byte[] cipher = { 0x19, 'E', (byte) 0xF0, 0, 1, 2, 3, 4 };
		assertArrayEquals(cipher, ((HsmVOPEncryptDataResponse) reply(yy,
				new HsmVOPEncryptDataResponse(yy, 0, cipher))).getEncryptedData());

		// The GK command is decoded from literal wire text, not from a built command object.
		HsmExportDESKey gk = (HsmExportDESKey) factory.getMessage(7000, "0009GK\u0019EOM".getBytes(), null);
		byte[] iv = "FEDCBA9876543210".getBytes();
		HsmExportDESKeyResponse gl = (HsmExportDESKeyResponse) reply(gk,
				new HsmExportDESKeyResponse(gk, 0, iv, TAK));
		assertArrayEquals(iv, gl.getInitialisationValue());
		assertArrayEquals(TAK, gl.getDESKey());
	}
}
