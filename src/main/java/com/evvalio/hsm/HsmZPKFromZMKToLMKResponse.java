/*
 * Reply that holds one key taken from the response payload, returned by getZPK and getResponse and
 * rendered by toString.
 */
package com.evvalio.hsm;

public class HsmZPKFromZMKToLMKResponse extends HsmResponseMessage {
    private byte[] zpkUnderLmk;
    
    public HsmZPKFromZMKToLMKResponse(byte[] msg) throws HsmException {
    	super(msg);
    }
    
    protected byte[] getResponse() {
        return zpkUnderLmk;
    }
    
    protected void setData(byte[] data) throws HsmException {
    	// Keeps only the first half of the payload: a 32-byte payload gives a 16-byte key, and an
    	// odd length rounds down, so 33 gives 16.
    	this.zpkUnderLmk = new byte[data.length / 2];
    	System.arraycopy(data, 0, this.zpkUnderLmk, 0, this.zpkUnderLmk.length);
    }    

    public byte[] getZPK() {
    	return zpkUnderLmk;
    }
    
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmZPKFromZMKToLMKResponse\n");
		strBuff.append("ZPK: ").append(genByteString(zpkUnderLmk)).append("\n");
		return strBuff.toString();   
	}	
}
