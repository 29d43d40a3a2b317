package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.securecrypto.CipherMode;
import com.evvalio.securecrypto.ProtectedKey;
import com.evvalio.securecrypto.SecureCryptoException;

import net.cytelin.securecrypto.PS9000StandardErrorMessages;

/**
 * Builds the M4 command, which transforms a data block from a source key
 * and mode to a destination key and mode.
 */
public class Hsm9000TransformDataBlockCmdMsg extends Hsm9000MsgEncryptionCmdMsg {
    
	private static final long serialVersionUID = 5321968804644630274L;


	private static final String MSG_HEADER = "ReED";
    private static final String CMD_CODE = "M4";

    
    public Hsm9000TransformDataBlockCmdMsg(
    		byte[] image, 
    		ProtectedKey srcKey, 
    		byte[] srcIv, 
    		CipherMode srcMode,
            ProtectedKey destKey, 
            byte[] destIv, 
            CipherMode destMode,
            Integer lmkSet) throws SecureCryptoException
    {
        // This class sets only the ReED header and the M4 code. All other fields are passed to
        // Hsm9000MsgEncryptionCmdMsg.
        super(MSG_HEADER, CMD_CODE, image, srcKey, srcIv, srcMode, destKey, destIv, destMode, lmkSet);
    }
    
    
    /**
     * Overrides getStatusCodeDescription() in order to add a description for response codes
     * that are specific to this message.
     * 
     * @param statusCode
     */
    @Override
    public String getStatusCodeDescription(int statusCode) {
    	// Codes not listed here fall back to the standard PS9000 descriptions. Labels are compared
    	// as int values, so 0x10 matches 16.
    	switch (statusCode) {
    	  case 0x02:
    	      return "Invalid Mode Flag field";
    	  case 0x03:
    	      return "Invalid Input Format Flag field";
    	  case 0x04:
    	      return "Invalid Output Format Flag field";
    	  case 0x05:
    	      return "Invalid Key Type field";
    	  case 0x06:
    	      return "Invalid Message Length field";
    	  case 0x10:
    	      return "Encryption Key Parity Error";
    	  case 0x35:
    	      return "Illegal Message Format";
          default:
              return PS9000StandardErrorMessages.getDescription(statusCode);
        }
    }

}
