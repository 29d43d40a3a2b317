package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;
import net.cytelin.securecrypto.ThalesCommandMessage;

/**
 * Command message for Command Code "GM" Generate a Hash on DATA Block
 *
 */
public class HsmHashDataBlock extends ThalesCommandMessage {

    /**
     * The message header and command code identify this command to the base class, which builds
     * the fixed part of the message.
     */
    private static final String MSG_HDR = "hash";
    private static final String CMD_CODE = "GM";

    /**
     * These are the widths of the numeric fields. Five digits of length allow message data of at
     * most 99999 bytes.
     */
    private static final int HASH_ID_SIZE = 2;
    private static final int DATA_LENGTH_SIZE = 5; 


    /**
     * Commands Constructor
     * 
     * @param hashIdentifier The identifier of the requested hash algorithm.
     * @param messageData Message data against which will be performed the requested hash algorithm specified
     * @param lmkSet Specifies the LMK set to use for the command.
     * 
     * @throws SecureCryptoException 
     */
    public HsmHashDataBlock(int hashIdentifier, byte[] messageData, Integer lmkSet) throws SecureCryptoException {
    	super(MSG_HDR, CMD_CODE, lmkSet);
    	
    	// Add HashIdentifier
    	appendN(hashIdentifier, HASH_ID_SIZE, false);
        
    	// Five ASCII digits for the length of the message data
    	appendN(messageData.length, DATA_LENGTH_SIZE, false);
    	
    	// The raw data follows its length field directly, so the field order here must not change.
    	appendBinary(messageData);
    	
    	// This must run last. Any field appended after finaliseData is not part of the built
    	// command.
    	finaliseData();
	}

    /**
     * Return a meaningful description about an error for this type of command message.
     */
    @Override
    public String getStatusCodeDescription(int statusCode) {
        String desc;

        // No code has a command-specific text, so every status code gets the standard description.
        switch (statusCode) {
            default:
                desc = RG7000StandardErrorMessages.getDescription(statusCode);
                break;
        }

        return desc;
    }

}
