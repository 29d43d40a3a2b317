/*
 * Numeric codes grouped as LMK pair selectors 0 to 8, key length flags 0 and 1, and key variants 1
 * to 8.
 */
package com.evvalio.hsm;

public interface HsmVOPTypes {
	/**
	 * The first three values equal the USER_KEY_LMK byte constants of HsmVOPImpExCommand, the only
	 * types its constructor accepts.
	 */
	public final static int VOP_LMK_PAIR_38_39 = 0;
	public final static int VOP_LMK_PAIR_30_31 = 1;
	public final static int VOP_LMK_PAIR_26_27 = 2;
	public final static int VOP_LMK_PAIR_14_15 = 3;
	public final static int VOP_LMK_PAIR_16_17 = 4;
	public final static int VOP_LMK_PAIR_18_19 = 5;
	public final static int VOP_LMK_PAIR_20_21 = 6;
	public final static int VOP_LMK_PAIR_22_23 = 7;
	public final static int VOP_LMK_PAIR_28_29 = 8;

	/**
	 * These equal the one-byte length flag that HsmVOPImpExCommand writes for 16- and 32-byte
	 * keys.
	 */
	public final static int VOP_16_BYTE_KEY = 0;
	public final static int VOP_32_BYTE_KEY = 1;

	
	public final static int VOP_LMK_A6_VARIENT = 1;
	public final static int VOP_LMK_5A_VARIENT = 2;
	public final static int VOP_LMK_6A_VARIENT = 3;
	public final static int VOP_LMK_DE_VARIENT = 4;
	public final static int VOP_LMK_2B_VARIENT = 5;
	public final static int VOP_LMK_50_VARIENT = 6;
	public final static int VOP_LMK_74_VARIENT = 7;
	public final static int VOP_LMK_9C_VARIENT = 8;
}
