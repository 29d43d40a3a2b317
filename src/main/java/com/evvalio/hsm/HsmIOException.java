package com.evvalio.hsm;

/**
 * Exception related to problems with the I/O streams to a HSM.
 *
 */
public class HsmIOException extends HsmException {

	/**
	 * Also thrown when a response's code does not match the command that was sent.
	 */
	public HsmIOException(String msg) {
		super(msg);
	}

	public HsmIOException(String msg, Throwable x) {
		super(msg, x);
	}

}
