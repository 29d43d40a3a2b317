package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;
import com.evvalio.hsm.HsmUtilities;

/**
 * Simple HSM response giving access to the response fields and their
 * conversion to key data or key check data.
 */
public class Hsm9000SimpleRspMsg extends HsmResponseMessage {

	private static final long serialVersionUID = -5320512624467685247L;
	
	
	/**
	 * The getters read one key scheme byte, then 16 key bytes, then a 3-byte check value at offset
	 * 17.
	 */
	private static final int KEY_SCHEME_LEN = 1;
	private static final int KEY_LEN = 0x10;
	private static final int KCV_LEN = 3;

    private byte[] data;
    
    
    /**
     * @param msg response message from the HSM
     * @throws HsmException 
     */
    public Hsm9000SimpleRspMsg(byte[] msg) throws HsmException {
        super(msg);
    }
    
    @Override
    protected void setData(byte[] data) throws HsmException {
        this.data = data;
    }

    @Override
    protected byte[] getResponse() throws HsmException {
        return this.data;
    }

    
    /**
     * @return the 16 key bytes that follow the key scheme byte
     */
    public byte[] getKeyData16() {
		byte[] keyDataArr16 = new byte[KEY_LEN];
		System.arraycopy(this.data, KEY_SCHEME_LEN, keyDataArr16, 0,
				KEY_LEN);
		return keyDataArr16;
    }

    /**
     * @return the key scheme byte followed by the 16 key bytes as 32 hex characters
     */
    public byte[] getKeyData33() {
		// The result is 33 bytes: the scheme byte plus the 16 key bytes widened to 32 hex
		// characters.
		byte[] keyData = new byte[2*KEY_LEN+KEY_SCHEME_LEN];
		keyData[0] = this.data[0];
		byte[] keyDataWidened = HsmUtilities
				.convertByteToHex(this.data, KEY_SCHEME_LEN, KEY_LEN);
		System.arraycopy(keyDataWidened, 0, keyData, KEY_SCHEME_LEN, 2 * KEY_LEN);
		return keyData;
    }
    
    
	public byte[] getKeyCheckValue() {
		byte[] keyCheckValue = new byte[KCV_LEN];
		System.arraycopy(this.data, KEY_SCHEME_LEN + KEY_LEN, keyCheckValue,
				0, KCV_LEN);
		return keyCheckValue;
	}

    
    /**
     * Create and return an arbitrarily long array containing the data returned from the HSM command.
     * @param returnDataLen -- length of the return data in characters or bytes
     * @return the first returnDataLen bytes of the response data
     */
    public byte[] getData(int returnDataLen) {
        // returnDataLen must not exceed the response length, or arraycopy throws
        // IndexOutOfBoundsException.
        byte[] returnData = new byte[returnDataLen];
        System.arraycopy(this.data, 0, returnData, 0, returnDataLen);
        return returnData;
    }

    public byte[] getHexDataAsBinary(int hexLen) {
        // hexLen counts hex characters, taken from the start of the response.
        byte[] hexData = new byte[hexLen];
        System.arraycopy(this.data, 0, hexData, 0, hexLen);
        return HsmUtilities.convertHexKeyToBinaryKey(hexData);
    }

    public byte[] getAllDataFromPos(int startPos) {
        // A startPos equal to the data length returns an empty array. A startPos beyond it gives a
        // negative array size and throws.
        byte[] returnData = new byte[this.data.length - startPos];
        System.arraycopy(this.data, startPos, returnData, 0, this.data.length - startPos);
        return returnData;
    }
}
