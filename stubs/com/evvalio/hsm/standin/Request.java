package com.evvalio.hsm.standin;

import java.util.Arrays;

/**
 * Part of the stand-in for the HSM device: one request body, with the trailer (the last 0x19 and
 * what follows) stripped, and a cursor that reads its fields in order.
 */
public class Request {

	private final byte[] header;
	private final String commandCode;
	private final byte[] data;
	private int pos;

	Request(byte[] body) {
		header = Arrays.copyOf(body, 4);
		commandCode = new String(body, 4, 2);
		int end = body.length;
		for (int i = body.length - 1; i >= 6; i--) {
			if (body[i] == 0x19) {
				end = i;
				break;
			}
		}
		data = Arrays.copyOfRange(body, 6, end);
	}

	public byte[] getHeader() {
		return header;
	}

	public String getCommandCode() {
		return commandCode;
	}

	/** The request data between the command code and the trailer. */
	public byte[] getData() {
		return data;
	}

	public int position() {
		return pos;
	}

	public boolean hasMore() {
		return pos < data.length;
	}

	/** The next byte, without consuming it. */
	public char peek() {
		return (char) data[pos];
	}

	public byte[] bytes(int n) {
		if (pos + n > data.length) {
			throw new IllegalArgumentException("request too short");
		}
		byte[] b = Arrays.copyOfRange(data, pos, pos + n);
		pos += n;
		return b;
	}

	public String text(int n) {
		return new String(bytes(n));
	}

	/** An ASCII decimal field of n digits. */
	public int number(int n) {
		return Integer.parseInt(text(n));
	}

	/** The rest of the data. */
	public byte[] rest() {
		return bytes(data.length - pos);
	}

	/** The DER element (a public key) at the cursor. */
	public byte[] der() {
		return bytes(Crypto.derLength(Arrays.copyOfRange(data, pos, data.length)));
	}

	/** Reads up to (not including) the delimiter, and consumes the delimiter if present. */
	public String textUntil(char delimiter) {
		int start = pos;
		while (pos < data.length && data[pos] != delimiter) {
			pos++;
		}
		String s = new String(data, start, pos - start);
		if (pos < data.length) {
			pos++;
		}
		return s;
	}

	/**
	 * A key as the project writes it: a scheme letter (U, X: 32 hex; T, Y: 48 hex; Z: 16 hex)
	 * and hex digits, or 16 hex digits alone. Returns the key's clear value.
	 */
	public byte[] key() {
		char c = peek();
		int digits = 16;
		if (c == 'U' || c == 'X') {
			digits = 32;
		} else if (c == 'T' || c == 'Y') {
			digits = 48;
		}
		if (Character.isLetter(c) && Character.digit(c, 16) < 0) {
			pos++;
		}
		return Crypto.unhex(text(digits));
	}
}
