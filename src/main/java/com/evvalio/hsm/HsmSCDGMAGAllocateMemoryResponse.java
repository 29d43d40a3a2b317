package com.evvalio.hsm;

/**
 * Response to HsmSCDGMAGAllocateMemoryCommand.
 */
public class HsmSCDGMAGAllocateMemoryResponse extends HsmSCDGMAGSingleDataResponse {
	/**
	 * Known status values of the single resultant byte.
	 */
	public static final byte HSM_TAMPER_PROTECTED_MEMORY = 0x01;
	public static final byte HSM_NON_TAMPER_PROTECTED_MEMORY = 0x02;

	public HsmSCDGMAGAllocateMemoryResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * Gets the tamper protection status of the block that was allocated.
	 * @return The tamper protection status.
	 */
	public byte getMemoryBlockStatus() {
		// The status is 0 when the resultant data is absent or not exactly one byte, and then
		// isMemoryTamperProtected returns false.
		byte status = 0x00;
		byte[] rd = getResultantData();
		
		if (rd != null && rd.length == 1) {
			status = rd[0];
		}
		return status;
	}

	/**
	 * Get a flag indicating whether the memory block allocated is tamper protected or not.
	 * @return True if the memory that was allocated is tamper protected, false otherwise.
	 */
	public boolean isMemoryTamperProtected() {
		return (getMemoryBlockStatus() == HSM_TAMPER_PROTECTED_MEMORY);
	}
}
