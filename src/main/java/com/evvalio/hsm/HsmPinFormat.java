/*
 * Represents PIN formats 01 to 05 as five shared constants, each an index into a table of
 * two-character ASCII codes; the private constructor allows no others.
 */
package com.evvalio.hsm;

/**
 * A wrapper class to wrap PIN format (01 - 05).
 */
public class HsmPinFormat {
	private static final byte[][] formats = new byte[][] {
		{'0','1'}, {'0','2'}, {'0','3'}, {'0','4'}, {'0','5'}
	};
	
	public static final HsmPinFormat FORMAT_01 = new HsmPinFormat(0);
	public static final HsmPinFormat FORMAT_02 = new HsmPinFormat(1);
	public static final HsmPinFormat FORMAT_03 = new HsmPinFormat(2);
	public static final HsmPinFormat FORMAT_04 = new HsmPinFormat(3);
	public static final HsmPinFormat FORMAT_05 = new HsmPinFormat(4);
	
	private int index;
	
	private HsmPinFormat(int format) {
		index = format;
	}
	
	byte[] getBytes() {
		// Returns the table row itself, not a copy.
		return formats[index];
	}
}
