package com.evvalio.securecrypto;

public enum PKIKeyType {
	Signature('0');

	private final char typeCode;

	PKIKeyType(char typeCode) {
		this.typeCode = typeCode;
	}

	/** The key-type character of the generate RSA key set command. */
	public char getPs9000TypeCode() {
		return typeCode;
	}
}
