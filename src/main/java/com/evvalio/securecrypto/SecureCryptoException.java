package com.evvalio.securecrypto;

/**
 * Thrown when a security operation or its input is not valid.
 */
public class SecureCryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String extendedMsg;

	public SecureCryptoException(String msg) {
		this(msg, (String) null);
	}

	public SecureCryptoException(String msg, String extMsg) {
		super(msg);
		this.extendedMsg = extMsg;
	}

	public String getExtendedMsg() {
		return extendedMsg;
	}
}
