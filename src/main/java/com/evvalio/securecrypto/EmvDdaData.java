/*
 * Carries one ICC key's certificate, public parts and private components together, with one getter
 * per field. Each field is final and set only by the constructor, which stores the caller's arrays
 * themselves. A caller that later changes such an array, or an array returned by a getter,
 * therefore changes what this object holds.
 */
package com.evvalio.securecrypto;

import java.io.Serializable;

/**
 * The parts of an ICC RSA key and certificate: the certificate, the public key remainder and
 * exponent, and the private key components as the HSM returns them.
 */
public class EmvDdaData implements Serializable {

	/**
	 * Fixes the serial version, so saved instances still deserialize after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	private final byte[] iccCert;
	private final byte[] iccPublicKeyRemainder;
	private final byte[] exponent;
	private final byte[] clearModulus;
	private final byte[] p;
	private final byte[] q;
	private final byte[] dp;
	private final byte[] dq;
	private final byte[] u;
	private final byte[] d;
	private final byte[] m;

	/**
	 * All eleven parameters are byte[] and bind to fields purely by position, so swapping two of
	 * them still compiles. No argument is checked for null.
	 */
	public EmvDdaData(byte[] iccCert, byte[] iccPublicKeyRemainder, byte[] exponent, byte[] clearModulus,
			byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] u, byte[] d, byte[] m) {
		this.iccCert = iccCert;
		this.iccPublicKeyRemainder = iccPublicKeyRemainder;
		this.exponent = exponent;
		this.clearModulus = clearModulus;
		this.p = p;
		this.q = q;
		this.dp = dp;
		this.dq = dq;
		this.u = u;
		this.d = d;
		this.m = m;
	}

	public byte[] getIccCert() {
		return iccCert;
	}

	public byte[] getIccPublicKeyRemainder() {
		return iccPublicKeyRemainder;
	}

	public byte[] getExponent() {
		return exponent;
	}

	public byte[] getClearModulus() {
		return clearModulus;
	}

	public byte[] getP() {
		return p;
	}

	public byte[] getQ() {
		return q;
	}

	public byte[] getDp() {
		return dp;
	}

	public byte[] getDq() {
		return dq;
	}

	public byte[] getU() {
		return u;
	}

	public byte[] getD() {
		return d;
	}

	public byte[] getM() {
		return m;
	}
}
