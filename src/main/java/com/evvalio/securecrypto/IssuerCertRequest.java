package com.evvalio.securecrypto;

import java.io.Serializable;

/**
 * The parts of an issuer key pair and certificate request: the private key under the LMK, the DER
 * public key, the certificate request, its hash and the MAC.
 */
public class IssuerCertRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] privateKey;
	private final byte[] derPublicKey;
	private final byte[] certificate;
	private final byte[] hash;
	private final byte[] mac;

	public IssuerCertRequest(byte[] privateKey, byte[] derPublicKey, byte[] certificate, byte[] hash, byte[] mac) {
		this.privateKey = privateKey;
		this.derPublicKey = derPublicKey;
		this.certificate = certificate;
		this.hash = hash;
		this.mac = mac;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public byte[] getDerPublicKey() {
		return derPublicKey;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public byte[] getHash() {
		return hash;
	}

	public byte[] getMac() {
		return mac;
	}
}
