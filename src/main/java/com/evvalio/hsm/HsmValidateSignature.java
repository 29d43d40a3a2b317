package com.evvalio.hsm;

import net.cytelin.securecrypto.RG7000StandardErrorMessages;

/** 
 * Validate Signature Command message class<br/>
 * <br/>
 * The Validate Signature command is used to validate an RSA signature
 * against a MAC-protected public key.
 */
public class HsmValidateSignature extends HsmCommandMessage {
	
	private final static int HASH_ID_SIZE = 2;
	private final static int SIG_ID_SIZE = 2;
	private final static int PAD_MODE_SIZE = 2;
	private final static int SIGNATURE_LENGTH_SIZE = 4;
	private final static int DATA_LENGTH_SIZE = 4;
	private final static int MAC_LENGTH_SIZE = 4;
	private final static int DELIMITER_SIZE = 1;
	
    private int hashID;
    private int signatureID;
    private int padModeID;
    private byte[] msgData;
    private byte[] signature;
    private byte[] publicKey;
    private byte[] authData;
    // HSM expects Public Key MAC to be passed in this command
    private byte[] publicKeyMAC;
    private Integer lmkSet;
	
    public HsmValidateSignature(String msgHdr, int hashID, int padModeID, byte[] signature,
			byte[] msgData, byte[] publicKeyMAC, byte[] publicKey, Integer lmkSet) {
		super(msgHdr, HsmMessageTypes.VALIDATE_SIGNATURE_COMMAND_VALUE); // "EY"
		this.hashID = hashID;
		this.padModeID = padModeID;
		this.signature = signature;
		this.msgData = msgData;
		this.publicKey = publicKey;
		this.publicKeyMAC = publicKeyMAC;
		// Signature ID is fixed at 1; no constructor parameter sets it.
		this.signatureID = 0x01;
		this.lmkSet = lmkSet;
	}    
    
    public void setAuthenticationData(byte[] auth) {
    	this.authData = auth;
    }
    
    /**
     * Layout: hash ID(2), sig ID(2), pad mode(2), signature length(4), signature, ';', data
     * length(4), data, ';', MAC(4), public key, optional auth data, optional LMK set.
     */
    protected byte[] getData() throws HsmException {
		// Stays empty unless lmkSet is given, so the trailing field then adds no bytes.
		String lmkSetStr = "";
		if (this.lmkSet!=null) {
			// Zero-padded and cut to the last two digits: 5 gives "%05", 12 gives "%12", 123 gives
			// "%23".
			lmkSetStr = "00" + Integer.toString(lmkSet.intValue());
			lmkSetStr = "%" + lmkSetStr.substring(lmkSetStr.length()-2);
		}
		
		// E.g. 128-byte signature, 20-byte data, 140-byte key, no auth, LMK set 5:
		// 10+128+1+4+20+1+4+140+3 = 311 bytes.
		byte[] data = new byte[HASH_ID_SIZE + SIG_ID_SIZE + PAD_MODE_SIZE +
			                                    SIGNATURE_LENGTH_SIZE + signature.length + 
			                                    DELIMITER_SIZE + 
			                                    DATA_LENGTH_SIZE + msgData.length +
			                                    DELIMITER_SIZE +
			                                    MAC_LENGTH_SIZE + publicKey.length + (authData!=null?authData.length:0) +
			                                    lmkSetStr.length()
			                                    ];
		int pos = 0;
		//0. HASH ID
		pos = writeIntegerToByteArray(hashID, HASH_ID_SIZE, pos, data);
		//1. SIG ID
		pos = writeIntegerToByteArray(signatureID, SIG_ID_SIZE, pos, data);
		//2. PAD_MODE
		pos = writeIntegerToByteArray(padModeID, PAD_MODE_SIZE, pos, data);
		//3. SIG LEN
		pos = writeIntegerToByteArray(signature.length, SIGNATURE_LENGTH_SIZE, pos, data);
		//4. Signature
		System.arraycopy(signature, 0, data, pos, signature.length);
		pos += signature.length;
		// delimiter
		data[pos++] = ';'; // Special character acting as a delimiter
		//5. DATA_LENGTH
		pos = writeIntegerToByteArray(msgData.length, DATA_LENGTH_SIZE, pos, data);
		//6. Message DATA
		System.arraycopy(msgData, 0, data, pos, msgData.length);
		pos += msgData.length;
		// delimiter
		data[pos++] = ';'; // Special character acting as a delimiter
		//7. MAC (4 bytes always) (of public key)
		System.arraycopy(publicKeyMAC, 0, data, pos, MAC_LENGTH_SIZE);
		pos += MAC_LENGTH_SIZE;
		//8. Public-Key
		System.arraycopy(publicKey, 0, data, pos, publicKey.length);
		pos += publicKey.length;
		//9. (Optional) Authentication Data
		if(authData != null) {
			System.arraycopy(authData, 0, data, pos, authData.length);
			pos += authData.length;
		}
		//10. (Optional) LMK Set ID
		System.arraycopy(lmkSetStr.getBytes(), 0, data, pos, lmkSetStr.length());

		return data;
    }
    

    protected void setData(byte[] data) throws HsmException {
    }
    
    public String getStatusCodeDescription(int statusCode) {
		switch (statusCode) {
		default:
			return RG7000StandardErrorMessages.getDescription(statusCode);
		}
    }
}
