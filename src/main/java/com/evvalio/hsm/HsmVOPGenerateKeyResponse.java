/*
 * Represents the reply that carries a generated key. It is either parsed from raw message bytes or
 * built from a received command plus an error code and the key. The key is held as raw bytes and
 * rendered through genByteString by toString.
 */
package com.evvalio.hsm;

public class HsmVOPGenerateKeyResponse extends HsmResponseMessage {
	
    private byte[] key;
    
    public HsmVOPGenerateKeyResponse(byte[] msg) throws HsmException {
    	super(msg);
    }
    
	public HsmVOPGenerateKeyResponse(HsmCommandMessage message, int errorCode, byte[] key) {
        // Builds a reply to a received command, reusing its header and trailer.
        super(message.getMessageHeader(), HsmMessageTypes.VOP_GENERATE_KEY_RESPONSE_VALUE, errorCode, message.getMessageTrailer()); // "YN"
    	this.key = key;
	}
	
    protected byte[] getResponse() {
        return key;
    }
    
    protected void setData(byte[] data) throws HsmException {
    	// Only 16- or 32-byte payloads are accepted; null or any other length throws, so key stays
    	// unset or keeps its earlier value.
    	if(data != null && (data.length == 16 || data.length == 32)) {
    		this.key = data;
    	}
    	else throw new HsmException("Key generated was invalid size");
    }    

    public byte[] getKey() {
    	return key;
    }
    
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmVOPGenerateKeyResponse\n");
		if(key != null) strBuff.append("key: ").append(genByteString(key)).append("\n");
		return strBuff.toString();   
	}	
}
