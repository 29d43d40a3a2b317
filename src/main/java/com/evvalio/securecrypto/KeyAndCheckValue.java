package com.evvalio.securecrypto;

import java.io.Serializable;

/**
 * A key in Thales key text and its check value.
 */
public class KeyAndCheckValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String kcv;

	public KeyAndCheckValue(String key, String kcv) {
		this.key = key;
		this.kcv = kcv;
	}

	public String getKey() {
		return key;
	}

	public String getKcv() {
		return kcv;
	}
}
