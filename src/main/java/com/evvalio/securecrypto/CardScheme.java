/*
 * Maps each card scheme to the single character that PS9000 commands carry as its scheme ID.
 */
package com.evvalio.securecrypto;

public enum CardScheme {
	VSDC('0'),
	MasterCard('1'),
	AmericanExpress('2');

	private final char schemeId;

	CardScheme(char schemeId) {
		this.schemeId = schemeId;
	}

	/** The PS9000 "Scheme ID" field. */
	public char getPs9000SchemeId() {
		return schemeId;
	}
}
