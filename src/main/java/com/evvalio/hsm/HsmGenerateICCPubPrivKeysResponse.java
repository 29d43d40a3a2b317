/*
 * Common parent for RSA key pair replies. setData splits the body into a public key, whose length
 * HsmUtilities.getPKLength reads from the data, then a 4-byte MAC, then the remaining private key
 * data. That private key data goes to the subclass through setPrivateKeyData for format-specific
 * decoding. Any exception in this chain, including a subclass's own HsmException, is replaced by a
 * single HsmException about an invalid ASN1 structure.
 */
package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;

import org.apache.log4j.Logger;

public abstract class HsmGenerateICCPubPrivKeysResponse extends HsmResponseMessage {
	
	private byte[] publicKey;
	private byte[] mac;
	
	private static Logger log = Logger.getLogger(HsmGenerateICCPubPrivKeysResponse.class);

	public HsmGenerateICCPubPrivKeysResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	@Override
	protected byte[] getResponse() {
		return null;
	}

	@Override
	protected void setData(byte[] data) throws HsmException {
		
		if (null == data) {
			throw new HsmException("Key generated was invalid size");
		}
		
		try {
			int pubKeyLength = HsmUtilities.getPKLength(data);
			int macLength = 4;	// the MAC is 4 chars long
			// Example: a public key length of 140 needs at least 144 bytes; a 150-byte body leaves
			// 6 bytes of private key data.
			if (pubKeyLength + macLength > data.length) {
				throw new HsmException("Public key has an invalid length");
			}

			// Public key
			publicKey = new byte[pubKeyLength];
			System.arraycopy(data, 0, publicKey, 0, pubKeyLength);
			// The check avoids building the hex string when trace logging is off.
			if (log.isTraceEnabled()) {
				log.trace("setData: publicKey: " + ByteArrayUtilities.stringify_nospaces(publicKey));
			}
			
			// MAC
			mac = new byte[macLength];
			System.arraycopy(data, pubKeyLength, mac, 0, macLength);

			// New private key data - LMK encrypted
			int privKeyLength = data.length - pubKeyLength - macLength;
			byte[] privateData = new byte[privKeyLength];
			System.arraycopy(data, pubKeyLength+macLength, privateData, 0, privKeyLength);
			
			// implemented by the inheriting class
			setPrivateKeyData(privateData);
			
		} catch (Exception e) {
			throw new HsmException("RSA key set response contained an invalid ASN1 structure");
		}
	}

	abstract void setPrivateKeyData(byte[] privateKeyData) throws HsmException;
	
	public byte[] getPublicKey() {
		return publicKey;
	}
	
	public byte[] getMAC() {
		return mac;
	}

}
