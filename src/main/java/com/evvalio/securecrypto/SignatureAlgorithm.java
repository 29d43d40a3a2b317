package com.evvalio.securecrypto;

public enum SignatureAlgorithm {
	EmvRSA(1);

	private final int value;

	SignatureAlgorithm(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
