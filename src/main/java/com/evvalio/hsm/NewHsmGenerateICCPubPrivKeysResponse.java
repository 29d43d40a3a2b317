/*
 * Parses the data of the ICC key pair generation response. It reads the public key, whose length
 * HsmUtilities.getPKLength works out from the data, then a 4-byte MAC, then private key material
 * whose layout depends on the format given at construction. Fields that the chosen format does not
 * produce stay null. Any failure during parsing surfaces as a single HsmException.
 */
package com.evvalio.hsm;

import java.math.BigInteger;

import org.apache.log4j.Logger;

public class NewHsmGenerateICCPubPrivKeysResponse extends HsmResponseMessage {
	private final static Logger log = Logger.getLogger(NewHsmGenerateICCPubPrivKeysResponse.class);
	/**
	 * The private key output format that was requested. It must be one of the command class's
	 * format constants, and setData branches on it.
	 */
	private byte format;
	/*
	 * ASN1 encoding of the RSA public key
	 */
	private byte[] publicKey;
	/* 
	 * MAC following the public key
	 */
	private byte[] mac;
	/*
	 * If format is 1, 2, 4 or 5 contains the ICC private key.
	 * If privateKeyOutputFormat is MCPA_FORMAT, then consists of: 
	 *  LENGTH = Key length as 4 decimal digits (in bytes)
	 *  ICC_PRIVATE_KEY
	 * If privateKeyOutputFormat is EXP_AND_MOD_FORMAT, then consists of: 
	 *  ICC_PRIVATE_KEY
	 */
	private byte[] privateKey;
	/*
	 * If privateKeyOutputFormat is EXP_AND_MOD_FORMAT, then ICC modulus
	 */
	private byte[] modulus;
	// If format is 3 then the individual components of the private key
	private byte[] p;
	private byte[] q;
	private byte[] d1;
	private byte[] d2;
	private byte[] modInvQ;

	/**
	 * format is assigned before setData runs because every branch of the parse reads it.
	 */
	public NewHsmGenerateICCPubPrivKeysResponse(byte[] msg, byte format) throws HsmException {
		super(msg,false);
		this.format = format;
		setData(responseData);
	}

	/**
	 * Returns null: this response is never re-encoded.
	 */
	protected byte[] getResponse() {
		return null;
	}

	protected void setData(byte[] data) throws HsmException {
		try {
			log.info("data length = " + data.length);
			int pubKeyLength = HsmUtilities.getPKLength(data);
			int macLength = 4;
			// Rejects data too short to hold the public key plus the 4-byte MAC.
			if (pubKeyLength + macLength > data.length) throw new HsmException("Public key has an invalid length");
			publicKey = new byte[pubKeyLength];
			System.arraycopy(data, 0, publicKey, 0, pubKeyLength);
			mac = new byte[macLength];
			System.arraycopy(data, pubKeyLength, mac, 0, macLength);
			int pos = pubKeyLength + macLength;
			int privateKeySize = 0;
			// Formats 1, 2, 4 and 5 carry a private key block, and format 3 goes to the CRT branch
			// below. Any other value leaves all key fields null.
			if (format == NewHsmGenerateICCPubPrivKeysCommand.STANDARD_HSM_FORMAT ||
					format == NewHsmGenerateICCPubPrivKeysCommand.MCPA_FORMAT ||
					format == NewHsmGenerateICCPubPrivKeysCommand.EXP_AND_MOD_FORMAT || 
					format == NewHsmGenerateICCPubPrivKeysCommand.PKCS1_FORMAT) {
				if (format == NewHsmGenerateICCPubPrivKeysCommand.MCPA_FORMAT) {
					// read key length
					byte[] privateKeyLength = new byte[4];
					System.arraycopy(data, pos, privateKeyLength, 0, 4);
					pos += 4;
					privateKeySize = new BigInteger(new String(privateKeyLength)).intValue();
				}
				else {
					// The private key runs to the end of the data. For EXP_AND_MOD the remainder
					// is split between the private key and the modulus: 256 bytes give 128 each,
					// and an odd count is rejected.
					privateKeySize = data.length - pos;
					if (format == NewHsmGenerateICCPubPrivKeysCommand.EXP_AND_MOD_FORMAT) {
						if ((privateKeySize % 2) == 1) throw new HsmException("Illegal inferred private key size");
						privateKeySize = privateKeySize / 2;
					}
				}
				privateKey = new byte[privateKeySize];
				System.arraycopy(data, pos, privateKey, 0, privateKeySize);
				pos+=privateKeySize;
				if( log.isDebugEnabled() ) {
					log.debug(HsmMessage.dumpToHex("priv key = ", privateKey));
				}
			}
			if (format == NewHsmGenerateICCPubPrivKeysCommand.EXP_AND_MOD_FORMAT) {
				// The modulus reuses the private key size and reads the second half.
				modulus = new byte[privateKeySize];
				System.arraycopy(data, pos, modulus, 0, privateKeySize);
				if (log.isDebugEnabled()) {
					log.debug(HsmMessage.dumpToHex("modulus = ", modulus));
				}
			}
			if (format == NewHsmGenerateICCPubPrivKeysCommand.CHINESE_REMAINDER_THEOREM_COMPONENT_FORMAT) {
				// read key length
				int privateKeyComponentLength = data[pos++] & 0xFF;
				p = new byte[privateKeyComponentLength];
				System.arraycopy(data, pos, p, 0, privateKeyComponentLength);
				pos += privateKeyComponentLength;
				q = new byte[privateKeyComponentLength];
				System.arraycopy(data, pos, q, 0, privateKeyComponentLength);
				pos += privateKeyComponentLength;
				d1 = new byte[privateKeyComponentLength];
				System.arraycopy(data, pos, d1, 0, privateKeyComponentLength);
				pos += privateKeyComponentLength;
				d2 = new byte[privateKeyComponentLength];
				System.arraycopy(data, pos, d2, 0, privateKeyComponentLength);
				pos += privateKeyComponentLength;
				modInvQ = new byte[privateKeyComponentLength];
				System.arraycopy(data, pos, modInvQ, 0, privateKeyComponentLength);
				pos += privateKeyComponentLength;
			}
		}
		catch (Exception x) {
			// Short data, bad digits or an odd size all end here, whatever the cause. The cause is
			// only logged, and the thrown message always names the ASN1 structure.
			log.warn("Failed to generate an ICC public-private key pair", x);
			throw new HsmException("Public key has an invalid ASN1 structure");
		}
	}

	public byte[] getPublicKey() {
		return publicKey;
	}
	public byte[] getMAC() {
		return mac;
	}
	/**
	 * Null unless the format is 1, 2, 4 or 5. The same holds for getModulus outside format 4 and
	 * for the CRT getters outside format 3.
	 */
	public byte[] getPrivateKey() {
		return privateKey;
	}
	public byte[] getModulus() {
		return modulus;
	}
	public byte[] getP() {
		return p;
	}
	public byte[] getQ() {
		return q;
	}
	public byte[] getD1() {
		return d1;
	}
	public byte[] getD2() {
		return d2;
	}
	public byte[] getModInvQ() {
		return modInvQ;
	}
}
