/*
 * Reads and writes a MULTOS CA public key as three fields (management data, modulus and exponent),
 * each preceded by one unsigned length byte. One constructor parses these fields from a buffer at
 * a given offset and records how many bytes it consumed. The other constructor takes the parts and
 * rejects any longer than 255 bytes, the most one length byte can hold. getBytes writes the same
 * layout back.
 */
package com.evvalio.hsm;

public class HsmMultosCAPublicKey {
	private static int TOTAL_LENGTH_SIZE = 3;

	private HsmManagementData mgmntData;
	private byte[] modulus;
	private byte[] exponent;
	private int length;
	
	public HsmMultosCAPublicKey(byte[] data, int position) throws HsmException {
		try {
			int pos = position;
			
			// length bytes are unsigned (up to 255)
			byte[] managementDataBytes = new byte[data[pos++] & 0xFF];
			System.arraycopy(data, pos, managementDataBytes, 0, managementDataBytes.length);
			this.mgmntData = new HsmManagementData(managementDataBytes);
			pos += managementDataBytes.length;
			
			this.modulus = new byte[data[pos++] & 0xFF];
			System.arraycopy(data, pos, this.modulus, 0, this.modulus.length);
			pos += this.modulus.length;
			
			this.exponent = new byte[data[pos++] & 0xFF];
			System.arraycopy(data, pos, this.exponent, 0, this.exponent.length);
			
			// Counts the three length bytes plus the field bytes: starting at position 10 with
			// lengths 2, 3 and 1, pos ends at 18 and length is 18 - 10 + 1 = 9.
			this.length = pos - position + this.exponent.length;
		} catch (HsmManagementException hmX) {
			throw new HsmException(hmX);
		} catch (ArrayIndexOutOfBoundsException aoobX) {
			throw new HsmException("Invalid data");
		}
	}
	
	public HsmMultosCAPublicKey(HsmManagementData mgmntData, byte[] modulus, byte[] exponent) throws HsmMultosCAPublicKeyException {
		if (HsmManagementData.length() > 255) {
			throw new HsmMultosCAPublicKeyException("Management data too long");
		}
		if (modulus.length > 255) {
			throw new HsmMultosCAPublicKeyException("Modulus data too long");
		}
		if (exponent.length > 255) {
			throw new HsmMultosCAPublicKeyException("Exponent data too long");
		}
		this.mgmntData = mgmntData;
		this.modulus = modulus;
		this.exponent = exponent;
		this.length = HsmManagementData.length() + this.modulus.length + this.exponent.length + TOTAL_LENGTH_SIZE;
	}
	
	public byte[] getBytes() {
		byte[] data = new byte[this.length];
		int pos = 0;
		
		// The byte cast keeps the low eight bits, and the parser undoes it with & 0xFF, so a
		// length of 200 round-trips.
		data[pos++] = (byte)HsmManagementData.length();
		System.arraycopy(this.mgmntData.getBytes(), 0, data, pos, HsmManagementData.length());
		pos += HsmManagementData.length();
		
		data[pos++] = (byte)this.modulus.length;
		System.arraycopy(this.modulus, 0, data, pos, this.modulus.length);
		pos += this.modulus.length;

		data[pos++] = (byte)this.exponent.length;
		System.arraycopy(this.exponent, 0, data, pos, this.exponent.length);

		return data;
	}
	
	public int getLength() {
		return this.length;
	}


}
