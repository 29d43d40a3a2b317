package com.evvalio.hsm;

/**
 * Values repeat across groups (SHA_1, RSA and PKCS_1 are all 1). A value only has meaning within
 * its own group.
 */
public interface HsmRSACryptoSystem {
	// Hash algorithm modes
	public static final int SHA_1 = 1;
	public static final int MD5 = 2;
	public static final int ISO_10118_2 = 3;
	public static final int NO_HASH = 4;
	public static final int NO_HASH_NO_CHECK = 5;
	
	// Encryption algorithms
	public static final int RSA = 1;
	
	// Padding methods 
	public static final int NO_PADDING = 0;
	public static final int PKCS_1 = 1;
	
	// DER encoding for ASN.1 options
	public static final int DER_ENCODING_FOR_ASN1 = 1;
}
