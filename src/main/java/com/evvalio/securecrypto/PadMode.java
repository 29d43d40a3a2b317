package com.evvalio.securecrypto;

/**
 * Ln: n length bytes (0, 1 or 2). _00: optional 00 padding. _80: mandatory 80 plus optional 00
 * padding.
 */
public enum PadMode {
	L0_00, L0_80, L1_00, L1_80, L2_00, L2_80
}
