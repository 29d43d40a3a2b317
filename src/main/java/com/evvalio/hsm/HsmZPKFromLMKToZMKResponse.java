/*
 * Reply that holds one key taken from the response payload, returned by getZPK and getResponse and
 * rendered by toString.
 */
package com.evvalio.hsm;

public class HsmZPKFromLMKToZMKResponse extends HsmResponseMessage {
	
    private byte[] zpkUnderZmk;
    
    public HsmZPKFromLMKToZMKResponse(byte[] msg) throws HsmException {
    	super(msg);
    }
    
    protected byte[] getResponse() {
        return zpkUnderZmk;
    }
    
    protected void setData(byte[] data) throws HsmException {
    	// Keeps only the first half of the payload: a 32-byte payload gives a 16-byte key, and an
    	// odd length rounds down, so 33 gives 16.
    	this.zpkUnderZmk = new byte[data.length / 2];
    	System.arraycopy(data, 0, this.zpkUnderZmk, 0, this.zpkUnderZmk.length);
    }    

    public byte[] getZPK() {
    	return zpkUnderZmk;
    }
    
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("HsmZPKFromLMKToZMKResponse\n");
		strBuff.append("ZPK (under ZMK): ").append(genByteString(zpkUnderZmk)).append("\n");
		return strBuff.toString();   
	}	
}
