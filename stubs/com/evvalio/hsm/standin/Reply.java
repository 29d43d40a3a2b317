package com.evvalio.hsm.standin;

import java.io.ByteArrayOutputStream;

/**
 * Part of the stand-in for the HSM device: a reply's status and data, written as the request's
 * header, the reply code (the command code with its second byte plus one), the status, the data
 * and the trailer 0x19 "EOM".
 */
public class Reply {

	private final String status;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();

	private Reply(String status) {
		this.status = status;
	}

	/** A successful reply ("00") to which data is appended. */
	public static Reply ok() {
		return new Reply("00");
	}

	/** A reply with the status and no data. */
	public static Reply status(String status) {
		return new Reply(status);
	}

	public Reply add(byte[] bytes) {
		data.write(bytes, 0, bytes.length);
		return this;
	}

	public Reply add(String text) {
		return add(text.getBytes());
	}

	/** A number as n ASCII decimal digits. */
	public Reply addN(long value, int n) {
		return add(String.format("%0" + n + "d", value));
	}

	byte[] toBody(Request request) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(request.getHeader(), 0, 4);
		byte[] code = request.getCommandCode().getBytes();
		code[1]++;
		body.write(code, 0, 2);
		body.write(status.getBytes(), 0, 2);
		byte[] d = data.toByteArray();
		body.write(d, 0, d.length);
		body.write(new byte[] { 0x19, 'E', 'O', 'M' }, 0, 4);
		return body.toByteArray();
	}
}
