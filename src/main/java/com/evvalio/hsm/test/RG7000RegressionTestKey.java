/*
 * Splits comma-separated hexadecimal text into a plain key, an enciphered key and a key check
 * value, each converted by RG7000RegressionTest.convertASCIIBytesToBinary; a segment that is not
 * present leaves its getter returning null.
 */
package com.evvalio.hsm.test;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class RG7000RegressionTestKey {
	private static final int PLAIN_KEY = 0;
	private static final int ENC_KEY = 1;
	private static final int KCV = 2;

	private byte[] plainKey;
	private byte[] encipheredKey;
	private byte[] keyCV;

	public RG7000RegressionTestKey(String keyData) throws IOException {

		StreamTokenizer st = new StreamTokenizer(new StringReader(keyData));
		// With resetSyntax, only hex digits form words; any other character, such as a comma or
		// space, arrives as its own single-character token.
		st.resetSyntax();
		st.wordChars('0', '9');
		st.wordChars('A', 'F');
		st.wordChars('a', 'f');

		int token = 0;
		byte[] key = null;
		int state = PLAIN_KEY;

		while (st.ttype != StreamTokenizer.TT_EOF) {
			token = st.nextToken();
			if (StreamTokenizer.TT_WORD == token) {
				// May be a plain key or enciphered key, or KCV
				key = RG7000RegressionTest.convertASCIIBytesToBinary(st.sval);
				// A later word in the same segment overwrites the earlier one, so "12 34" keeps
				// only 34.
				if (PLAIN_KEY == state) {
					plainKey = key;
				} else if (ENC_KEY == state) {
					encipheredKey = key;
				} else if (KCV == state) {
					keyCV = key;
				}

			} else if (token == ',') {
				// move to next state
				state++;
			}
		}
	}

	public byte[] getPlainKey() {
		return plainKey;
	}

	public byte[] getEncipheredKey() {
		return encipheredKey;
	}

	public byte[] getKeyCV() {
		return keyCV;
	}

}
