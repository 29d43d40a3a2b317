package com.evvalio.hsm.standin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Part of the stand-in for the HSM device: user storage commands (LA store, LE read).
 */
final class UserDataHandlers {

	/** Contents of user storage not available (0x12). */
	private static final String NOT_AVAILABLE = "12";

	private UserDataHandlers() {
	}

	static void register(StandInHsm hsm) {
		hsm.register("LA", request -> store(hsm, request));
		hsm.register("LE", request -> read(hsm, request));
	}

	/** LA: 'K' | address (3) | block count (2) | blocks of equal size. Kept as one record under the address. */
	private static Reply store(StandInHsm hsm, Request request) {
		request.text(1);
		int address = request.number(3);
		byte[][] blocks = new byte[request.number(2)][];
		byte[] data = request.rest();
		int size = blocks.length == 0 ? 0 : data.length / blocks.length;
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = Arrays.copyOfRange(data, i * size, (i + 1) * size);
		}
		synchronized (hsm.userStorage) {
			hsm.userStorage.put(address, blocks);
		}
		return Reply.ok();
	}

	/** LE: 'K' | address (3) | block count (2). Reply: the blocks, or "12" if no record starts at the address. */
	private static Reply read(StandInHsm hsm, Request request) {
		request.text(1);
		int address = request.number(3);
		int count = request.number(2);
		byte[][] blocks;
		synchronized (hsm.userStorage) {
			blocks = hsm.userStorage.get(address);
		}
		if (blocks == null || count > blocks.length) {
			return Reply.status(NOT_AVAILABLE);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			out.write(blocks[i], 0, blocks[i].length);
		}
		return Reply.ok().add(out.toByteArray());
	}
}
