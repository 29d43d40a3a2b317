/*
 * Decodes private key data returned as five chinese remainder theorem components of equal size,
 * while the parent class handles the public key and MAC. The first byte gives the length of each
 * component, and the rest is split in order into P, Q, D1, D2 and QmodP, which the getters return
 * by fixed index.
 */
package com.evvalio.hsm;

public class HsmGenerateICCPubPrivKeysCRTResponse extends HsmGenerateICCPubPrivKeysResponse {

	private byte[][] crtComponents;
	
	// number of crt components
	private static final int NUM_CRT_COMPS = 5;	
	
	// indices into the crtComponents array for each of the P, Q, D1,
	// D2 and QmodP elements
	private static final int P_INDEX = 0;
	private static final int Q_INDEX = 1;
	private static final int D1_INDEX = 2;
	private static final int D2_INDEX = 3;
	private static final int Q_MOD_P_INDEX = 4;
	
	public HsmGenerateICCPubPrivKeysCRTResponse(byte[] msg) throws HsmException {
		super(msg);
	}

	@Override
	void setPrivateKeyData(byte[] privateKeyData) throws HsmException {
		// At least three bytes are required: the length byte plus some component data.
		if (null == privateKeyData || privateKeyData.length <= 2) {
			throw new HsmException("Invalid private key data length");
		}
		
		// first byte holds the length of each component
		int crtCompLength = privateKeyData[0] & 0x00FF;
		// Example: a length byte of 64 requires exactly 1 + 5 × 64 = 321 bytes in total.
		if (crtCompLength * NUM_CRT_COMPS != privateKeyData.length - 1) {
			throw new HsmException("Private key data does not match length expected");
		}
		
		int pos = 1;
		crtComponents = new byte[NUM_CRT_COMPS][];
		for(int i=0; i < NUM_CRT_COMPS; i++) {
			byte[] comp = new byte[crtCompLength];
			System.arraycopy(privateKeyData, pos, comp, 0, crtCompLength);
			pos += crtCompLength;
			crtComponents[i] = comp; 
		}		
	}
		
	/**
	 * The getters throw NullPointerException until setPrivateKeyData has completed, because the
	 * array is created there.
	 */
	public byte[] getP() {
		return crtComponents[P_INDEX];
	}
	
	public byte[] getQ() {
		return crtComponents[Q_INDEX];
	}
	
	public byte[] getD1() {
		return crtComponents[D1_INDEX];
	}
	
	public byte[] getD2() {
		return crtComponents[D2_INDEX];
	}
	
	public byte[] getQmodP() {
		return crtComponents[Q_MOD_P_INDEX];
	}
}
