package com.evvalio.hsm;

import com.evvalio.securecrypto.SecureCryptoException;
import com.evvalio.securecrypto.ThalesKey;

import org.apache.log4j.Logger;

/**
 * Thales HsmCommandMessage implementation to form a symmetric key from a collection of key components. 
 * 
 */
public class Hsm9000FormKeyCmdMsg extends HsmCommandMessage {
	
	private static final Logger log = Logger.getLogger(Hsm9000FormKeyCmdMsg.class);

	private static final String MSG_HDR = "fkec";
    private static final String CMD_CODE = "A4";
    
    private final String [] components;
    private final String keyType;
	
	/**
	 * Construct a Thales message to Form a Local Key from Encrypted Components.  The maximum number of components can be 9.  
	 * The key scheme is determined from the first key component. 
	 * 
	 * @param components The individual key components used to form the key.
	 * @param keyType The key type code of the key to form.
	 */
	public Hsm9000FormKeyCmdMsg(String [] components, String keyType) {
		super(MSG_HDR, CMD_CODE);
		// Components are checked only when getData runs, not here.
		this.components = components;
		this.keyType = keyType;
	}
	
	@Override
	byte[] getData() throws HsmException {
		// Construct clear command string
		StringBuffer cmdBuff = new StringBuffer();
		// The count is written as one digit, so it must fall between 1 and 9. An empty array
		// throws.
		if ( components.length < 1 || components.length > 9) {
			throw new HsmException("Invalid number of components: " + components.length);
		}
		try {
			// The number of key components to be combined must be in the range 1~9
			cmdBuff.append(components.length);
			cmdBuff.append(keyType);
			cmdBuff.append(getKeyScheme());
			
			for (String comp : components) {
				cmdBuff.append(getComponentValue(comp));
			}
		} catch (SecureCryptoException x) {
			String errMsg = "Failed to get key data from SCI Key object";
			log.warn(errMsg, x);
			throw new HsmException(errMsg, x);
		}
		return cmdBuff.toString().getBytes();
	}

	@Override
	void setData(byte[] data) throws HsmException {
		throw new HsmException("Not implemented");
	}
    
    private String getKeyScheme() throws SecureCryptoException{
        // Every component takes its scheme from the first one. The others are not checked against
        // it.
        ThalesKey thalesKey = new ThalesKey(components[0]);
        return thalesKey.getKeyType();
    }

    public String getComponentValue(String componentData) throws SecureCryptoException{
        // Spaces are stripped so that grouped input such as "0123 4567" is sent as one run of
        // characters.
        return componentData.replaceAll(" ", "");
    }

}
