package com.evvalio.securecrypto;

/**
 * Refined key usages with their 3-character PS9000 key-type code (RKU).
 */
public enum RefinedKeyUsage {
	TAK("003"),
	ZAK("008"),
	ZEK("00A"),
	DEK("00B"),
	RSA_PRIV("00C");

	private final String smExt9000;

	RefinedKeyUsage(String smExt9000) {
		this.smExt9000 = smExt9000;
	}

	/** The 3-character PS9000 key-type code. */
	public String getSmExt9000() {
		return smExt9000;
	}

	/** The usage with the given PS9000 key-type code, or null if there is none. */
	public static RefinedKeyUsage fromKeyType(String rku) {
		for (RefinedKeyUsage usage : values()) {
			if (usage.smExt9000.equalsIgnoreCase(rku)) {
				return usage;
			}
		}
		return null;
	}
}
