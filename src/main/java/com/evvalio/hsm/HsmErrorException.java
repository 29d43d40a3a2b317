package com.evvalio.hsm;

/**
 * Thrown when the HSM answers with a status code that the command does not allow. It keeps the
 * integer status code.
 */
public class HsmErrorException extends HsmException {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HsmErrorException(int statusCode, String msg) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
