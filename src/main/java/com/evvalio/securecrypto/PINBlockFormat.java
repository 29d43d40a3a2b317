package com.evvalio.securecrypto;

/**
 * PIN block formats with their Thales 2-digit format code.
 */
public enum PINBlockFormat {
	ISO_FORMAT_0(1),
	DOCUTEL(2),
	DIEBOLD_IBM(3),
	PLUS_NETWORK(4),
	ISO_FORMAT_1(5);

	private final int value;

	PINBlockFormat(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The format with the given code, or null if there is none. */
	public static PINBlockFormat getPINBlockFormat(int code) {
		for (PINBlockFormat format : values()) {
			if (format.value == code) {
				return format;
			}
		}
		return null;
	}
}
