/*
 * Base for the ALU generator sub commands. The constructor picks the command code from the HSM
 * type. getData then frames each subclass's sub command code and data behind a fixed mode byte.
 */
package com.evvalio.hsm;

/**
 * Base class for Multos ALU Generator commands; subclasses supply the sub command
 * code and its data.
 * 
 */
public abstract class HsmSCDGMultosALUGeneratorCommand extends HsmCommandMessage {

	private static final int MODE_FLAG_SIZE = 1;
	private static final int SUB_COMMAND_SIZE = 2;

	public HsmSCDGMultosALUGeneratorCommand(final int hsmType,
			final String msgHdr) {
		super(msgHdr, commandCode(hsmType));
	}

	@Override
    protected byte[] getData() 
    {
		int pos;
		byte[] subCommandData = getSubCommandData();
		// With null sub command data the payload is just the 3 header bytes; one data byte makes
		// it 4.
		byte[] data = new byte[MODE_FLAG_SIZE + SUB_COMMAND_SIZE + (subCommandData != null ? subCommandData.length : 0)];
		pos = 0;
		// mode flag
		data[pos++] = 0x31; // '1'
		// sub command code
		writeIntegerToByteArray(getSubCommand(), SUB_COMMAND_SIZE, pos, data, true);
		pos += SUB_COMMAND_SIZE;
		// sub command data
		if(subCommandData != null && subCommandData.length > 0)
			System.arraycopy(subCommandData, 0, data, pos, subCommandData.length);
		return data;
    }

	@Override
	protected void setData(byte[] data) {}
	
	abstract int getSubCommand();
	
	abstract byte[] getSubCommandData();

	private static int commandCode(int hsmType) 
	{
		int code = HsmMessageTypes.RG7000_SCDG_MULTOS_ALU_GENERATOR_COMMAND_VALUE;
		// HSM types 8000 and 250 get the RG8000 command code, and any other value gets the RG7000
		// one.
		if((hsmType == 8000) || (hsmType) == 250)
		{
			code = HsmMessageTypes.RG8000_SCDG_MULTOS_ALU_GENERATOR_COMMAND_VALUE;
		}

		return code;
	}

}
