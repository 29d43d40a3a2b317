package com.evvalio.securecrypto.thales;

/**
 * The header fields of a Thales key block.
 */
public interface KeyBlock {

	String getKeyUsage();

	String getAlgorithmAndKeyLength();

	String getModeOfUse();

	String getKeyVersionNumber();

	String getExportability();

	int getNumOfBlocks();

	OptionalBlocks getOptionalBlocks();

	interface OptionalBlocks {
		String[] getBlocks();
	}
}
