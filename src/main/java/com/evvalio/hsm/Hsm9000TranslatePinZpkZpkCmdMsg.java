/*
 * Builds the request payload for translating a PIN block from one ZPK to another. The constructor
 * concatenates the source key value, the destination key value, the fixed PAN length, the incoming
 * PIN block, the two format codes each prefixed with '0', and a 12-digit PAN from adjustPan. It
 * stores the encoded bytes once, and getData returns them. The shorter constructor passes the same
 * key as both source and destination.
 */
package com.evvalio.hsm;

import com.evvalio.securecrypto.PINBlockFormat;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

public class Hsm9000TranslatePinZpkZpkCmdMsg extends HsmCommandMessage {
	private static final long serialVersionUID = -3327294986662343378L;
	
	private static final String CMD_CODE = "CC";	
	private static final String MSG_HDR = "tPZZ";
	
	private static final int TARGET_PAN_LEN = 12;
	
	private final byte[] data;

	public Hsm9000TranslatePinZpkZpkCmdMsg(final ProtectedKey zpk, final PINBlockFormat pinBlockFormatFrom, final PINBlockFormat pinBlockFormatTo, final String pan, final byte[] pinBlockFrom)
														throws SecureCryptoException {
		this(zpk, zpk, pinBlockFormatFrom, pinBlockFormatTo, pan, pinBlockFrom);
	}

	public Hsm9000TranslatePinZpkZpkCmdMsg(final ProtectedKey zpkFrom, final ProtectedKey zpkTo, final PINBlockFormat pinBlockFormatFrom, final PINBlockFormat pinBlockFormatTo, final String pan, final byte[] pinBlockFrom)
														throws SecureCryptoException {
		super(MSG_HDR, CMD_CODE);
		
		// Null or empty PANs are rejected here, because adjustPan would call substring(0, -1) on
		// an empty string and throw.
		if (pan == null || pan.equals("")) {
			throw new SecureCryptoException("PAN must be non-empty and not=" + pan);
		}
		
		String adjustedPan = adjustPan(pan);
		StringBuffer sData = new StringBuffer();
		sData.append(new String(zpkFrom.getKeyValue()));
		sData.append(new String(zpkTo.getKeyValue()));
		// The int is appended as decimal text, so this adds the two characters "12".
		sData.append(TARGET_PAN_LEN);		
		sData.append(new String(pinBlockFrom));
		sData.append('0');
		sData.append(pinBlockFormatFrom.getValue());
		sData.append('0');
		sData.append(pinBlockFormatTo.getValue());
		sData.append(adjustedPan);
		
		// String.getBytes uses the platform default charset.
		data = sData.toString().getBytes();
	}
	
	/**
	 * Drops the check digit and keeps the rightmost digits of the PAN.
	 */
	private String adjustPan(String pan) {
		String adjustedPan;
		// Removes the last character. For example, "4111111111111111" (16 digits) becomes
		// "411111111111111" (15).
		adjustedPan = pan.substring(0, pan.length()-1);
		
		// Short values are padded with zeros on the right, not the left. For example, "12345"
		// becomes "1234" after the previous step and then "123400000000".
		for (; adjustedPan.length() < TARGET_PAN_LEN; adjustedPan +='0');		
		// Keeps the rightmost 12 characters. In the 15-digit example this gives "111111111111".
		adjustedPan = adjustedPan.substring(adjustedPan.length() - TARGET_PAN_LEN);
		return adjustedPan;
	}

	@Override
	byte[] getData() throws HsmException {
		return data;
	}

	@Override
	void setData(byte[] data) throws HsmException {
		throw new HsmException("Not implemented");
	}
}
