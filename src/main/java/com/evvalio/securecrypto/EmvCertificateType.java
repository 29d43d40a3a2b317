/*
 * The two kinds of ICC certificate: card, or card PIN encipherment.
 */
package com.evvalio.securecrypto;

public enum EmvCertificateType {
	CardCertificate,
	CardPINEnciphermentCertificate
}
