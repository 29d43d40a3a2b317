/*
 * Sends the deallocate sub command, which carries no data of its own.
 */
package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/**
 * Multos ALU Generator deallocate command
 *
 */
public class HsmSCDGMAGDeallocateCommand extends HsmSCDGMultosALUGeneratorCommand {

	public HsmSCDGMAGDeallocateCommand(int hsmType, String msgHdr) {
		super(hsmType, msgHdr);
	}

	@Override
	int getSubCommand() {
		return 0x08;
	}

	@Override
	byte[] getSubCommandData() {
		// The base getData accepts null and then sends only the mode flag and the sub command
		// code.
		return null;
	}

    @Override
    public String getStatusCodeDescription(int statusCode) {
        String retVal;

        switch (statusCode) {
        default: {
            retVal = RG7000StandardErrorMessages.getDescription(statusCode);
        }
        }

        return retVal;
    }

}
