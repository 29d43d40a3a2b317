package com.evvalio.hsm;

public class HsmSCDGMAGLoadPlainTextResponse extends HsmSCDGMAGSingleDataResponse {

	public HsmSCDGMAGLoadPlainTextResponse(byte[] msg) throws HsmException {
		super(msg);
	}
	
	/**
	 * Returns the number of bytes of data loaded by the load plain text command.
	 * 
	 * @return - an int value indicating the number of bytes loaded into the HSM. 
	 * @throws HsmException - if invalid data is received from the HSM
	 */
	public int getNumberBytesLoaded() throws HsmException {
		byte[] res = getResultantData();
		int numberBytesLoaded = 0;
		// The HSM must return exactly two bytes, high byte first. For example, 01 00 means 256
		// bytes loaded.
		if(res == null || res.length != 2)
			throw new HsmException("Invalid data received from HSM");
		numberBytesLoaded = numberBytesLoaded | (res[0] & 0xFF);
		numberBytesLoaded = numberBytesLoaded << 8;
		numberBytesLoaded = numberBytesLoaded | (res[1] & 0xFF);
		return numberBytesLoaded;
	}

}
