package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;
import com.evvalio.hsm.HsmUtilities;
import com.evvalio.securecrypto.EmvDdaData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Parses the HSM response to the RSA key and certificate command.
 */
public class Hsm9000RsaKeyAndCertRspMsg extends HsmResponseMessage {
	
	private static final long serialVersionUID = -4952552042645821346L;
	private static final Logger log = Logger.getLogger(Hsm9000RsaKeyAndCertRspMsg.class);
	
	
	/**
	 * Parsed once in the constructor; getDdaData returns this same instance.
	 */
	private final EmvDdaData componentData;
	/**
	 * This field has no initializer on purpose. An initializer runs after super(msg), so it would
	 * overwrite any value that setData stored during that call.
	 */
	private byte[] data;
    
	
    /**
     * @param msg response message from the HSM
     * @param modExpComponentLen length of the D and M components
     * @param firmware1_2 true if the response uses the '1.2' data layout
     * @throws HsmException if the response data is too short or malformed
     */
    public Hsm9000RsaKeyAndCertRspMsg(byte[] msg, int modExpComponentLen, boolean firmware1_2) throws HsmException {
        super(msg);

        // Separate out the components of the data
        if(firmware1_2){
        	// The 1.2 layout is: one binary length byte, five prime components of that length, 8
        	// unused bytes, then M of modExpComponentLen. After that come the certificate,
        	// remainder and exponent, each with a two-hex-digit length. D and the clear modulus
        	// are passed as null.
        	componentData = makeData_firmware1_2(modExpComponentLen);
        }
        else{
        	// The current layout has the same primes, then D and M of modExpComponentLen each,
        	// then the three two-hex-digit fields. Last is the clear modulus with a four-hex-digit
        	// length, where "0080" means 128 bytes. Bytes after the last field are not checked.
        	componentData = makeData_currentFirmware(modExpComponentLen);
        }
    }

    /**
     * Parses the response data of current firmware versions.
     * 
     * @param modExpComponentLen
     * @return the parsed component data
     * @throws HsmException
     */
    private EmvDdaData makeData_currentFirmware(int modExpComponentLen) throws HsmException{
    	// Separate out the components of the data
        ByteArrayInputStream in = new ByteArrayInputStream(data);

        // Prime length
        int componentLength = readIntFrom1Byte(in);

        // Prime P
        byte[] p = readBytes(in, componentLength);

        // Prime Q
        byte[] q = readBytes(in, componentLength);

        // PrimeDP
        byte[] dp = readBytes(in, componentLength);

        // PrimeDQ
        byte[] dq = readBytes(in, componentLength);

        // PrimeU
        byte[] u = readBytes(in, componentLength);

        // D
        byte[] d = readBytes(in, modExpComponentLen);

        // M
        byte[] m = readBytes(in, modExpComponentLen);

        // ICC Cert length
        int cardCertLen = readIntFromHexDigits(in, 2);

        // ICC Cert
        byte[] iccCert = readBytes(in, cardCertLen);

        // ICC Public Key Remainder length
        int remainderLen = readIntFromHexDigits(in, 2);

        // ICC Public Key Remainder
        byte[] iccPublicKeyRemainder = readBytes(in, remainderLen);

        // ICC Public Exponent length
        int exponentLen = readIntFromHexDigits(in, 2);

        // ICC Public Exponent
        byte[] e = readBytes(in, exponentLen);

        // Clear M Length
        int modulusLen = readIntFromHexDigits(in, 4);

        // Clear M
        byte[] clearM = readBytes(in, modulusLen);

        // And return the component data
        return new EmvDdaData(iccCert, iccPublicKeyRemainder, e, clearM, p, q, dp, dq, u, d, m);
    }

    
    
    /**
     * Parses the response data in the '1.2' layout: 8 bytes follow the primes,
     * there is no D and no clear modulus, so both are set to null.
     * 
     * @param modExpComponentLen
     * @return the parsed component data
     * @throws HsmException 
     */
    private EmvDdaData makeData_firmware1_2(int modExpComponentLen) throws HsmException{
    	// Separate out the components of the data
        ByteArrayInputStream in = new ByteArrayInputStream(data);

        // Prime length
        int componentLength = readIntFrom1Byte(in);

        // Prime P
        byte[] p = readBytes(in, componentLength);

        // Prime Q
        byte[] q = readBytes(in, componentLength);

        // PrimeDP
        byte[] dp = readBytes(in, componentLength);

        // PrimeDQ
        byte[] dq = readBytes(in, componentLength);

        // PrimeU
        byte[] u = readBytes(in, componentLength);
        
        // Skip 8 bytes that are not used
        readBytes(in, 8);

        // This layout has no D, so callers of getDdaData get null for it.
        byte[] d = null;

        // M
        byte[] m = readBytes(in, modExpComponentLen);

        // ICC Cert length
        int cardCertLen = readIntFromHexDigits(in, 2);

        // ICC Cert
        byte[] iccCert = readBytes(in, cardCertLen);

        // ICC Public Key Remainder length
        int remainderLen = readIntFromHexDigits(in, 2);

        // ICC Public Key Remainder
        byte[] iccPublicKeyRemainder = readBytes(in, remainderLen);

        // ICC Public Exponent length
        int exponentLen = readIntFromHexDigits(in, 2);

        // ICC Public Exponent
        byte[] e = readBytes(in, exponentLen);
       
        // And return the component data
        return new EmvDdaData(iccCert, iccPublicKeyRemainder, e, null, p, q, dp, dq, u, d, m);
    }



    
    
    public EmvDdaData getDdaData() {
        return componentData;
    }
    
    @Override
    protected void setData(byte[] data) throws HsmException {
        this.data = data;
    }

    @Override
    protected byte[] getResponse() throws HsmException {
        return this.data;
    }
    
    private static byte[] readBytes(InputStream in, int numBytes) throws HsmException {
        // Read exactly numBytes, otherwise fail
        byte[] buff = new byte[numBytes];
        int bytesRead;
        try {
            // One read is enough for the ByteArrayInputStream used here, which returns every byte
            // still available. Any short count means the response ended early.
            bytesRead = in.read(buff);
        }
        catch (IOException x) {
            throw new HsmException("Insufficient data in HSM response", x);
        }
        if( bytesRead != numBytes ) {
            throw new HsmException("Insufficient data in HSM response");
        }
        return buff;
    }

    private static int readIntFrom1Byte(InputStream in) throws HsmException {
        byte[] bytes = readBytes(in, 1);
        // Masking makes a length byte of 0x80 or more read as 128 to 255 rather than as a negative
        // number.
        return bytes[0] & 0x000000FF;
    }

    /**
     * Not static, because a parse failure logs the whole response. The digits are ASCII hex; for
     * example, "0F" gives 15.
     */
    private int readIntFromHexDigits(InputStream in, int numDigits) throws HsmException {
        byte[] bytes = readBytes(in, numDigits);
        String hex = new String(bytes);
        try {
            return Integer.parseInt(hex, 16);
        }
        catch (NumberFormatException x) {
            String errMsg = "Non-hex value found where hex was expected in response from HSM: " + hex;
            log.warn(errMsg, x);
            log.warn("Response message from HSM was: " + HsmUtilities.stringify_nospaces(this.data));
            throw new HsmException(errMsg, x);
        }
    }
    
}
