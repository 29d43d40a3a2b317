/*
 * Shared reply base for key import and export. It keeps the returned key when the payload is 16 or
 * 32 bytes and rejects any other length with an HsmException.
 */
package com.evvalio.hsm;

abstract class HsmVOPImpExResponse extends HsmResponseMessage {
	
    private byte[] key;
    
    public HsmVOPImpExResponse(byte[] msg) throws HsmException {
    	super(msg);
    }
    
	
    protected byte[] getResponse() {
        return null;
    }
    
    protected void setData(byte[] data) throws HsmException {
    	if(data != null && (data.length == 16 || data.length == 32)) {
    		this.key = data;
    	}
    	else throw new HsmException("Key generated was invalid size");
    }    

    /**
     * This accessor is package-private, and subclasses publish the key under their own accessor
     * names.
     */
    byte[] getKey() {
    	return key;
    }
    
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(this.getClass().getName()+"\n");
		if(key != null) strBuff.append("Key: ").append(genByteString(key)).append("\n");
		return strBuff.toString();   
	}	
}
