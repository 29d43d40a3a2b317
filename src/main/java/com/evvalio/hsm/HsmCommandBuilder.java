package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.securecrypto.SecureCryptoException;

/**
 * This class builds hsm command messages as a string of hex digits.
 */
public class HsmCommandBuilder {
    
    // field length
    private static final int LENGTH_N1 = 1;
    private static final int LENGTH_N2 = 2;
    private static final int LENGTH_N3 = 3;
    private static final int LENGTH_N4 = 4;    
    
    /** The command being built */
    private final StringBuilder hexBuilder;
    
    /**
     * Constructs a new command builder using the default
     * size for the string builder.
     */
    public HsmCommandBuilder() {
        hexBuilder = new StringBuilder();
    }
    
    /**
     * Constructs a new command builder using the specified
     * command length to set the size of the string builder.
     * 
     * @param commandLength the expected length of the command
     */
    public HsmCommandBuilder(int commandLength) {
        // Each byte takes two hex characters, so the capacity is twice the command length.
        hexBuilder = new StringBuilder(2 * commandLength);
    }
 
     private final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6','7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Returns the current hsm command in byte form.
     * @return the hsm command
     */
    public byte[] getBytes() {
        return ByteArrayUtilities.byteify(hexBuilder.toString());
    }
  
    /**
     * Returns this hsm command as a hex string.
     * @return hsm command as string
     */
    public String toHexString() {
        return hexBuilder.toString();
    }

    /**
     * Appends a byte to this message in hex format. 
     * @param b byte to append
     */
    public void appendB(byte b) {
        // The mask is needed because a byte shifts with sign extension. For example, (byte)0xA5 >>
        // 4 is -6, and -6 & 0x0F is 10, which gives 'A'.
        hexBuilder.append(hexDigits[(b >> 4) & 0x0F]);
        hexBuilder.append(hexDigits[b & 0x0F]);
    }
    
    public void appendB(char c) {
        // The cast keeps only the low 8 bits of the char.
        appendB((byte) c);
    }
    
    public void appendB(final byte[] byteArray) {
    	for (byte b: byteArray) {
    		appendB(b);
    	}
    }
    
    /**
     * Appends a string of hex digits to this command as is.
     * @param hexString The value of the hex string.
     */
    public void appendB(String hexString) {
        hexBuilder.append(hexString);
    }
    
    /**
     * Appends the bytes of the given string in hex format.
     */
    public void appendH(final String str) {
    	// The string is encoded using the platform default charset, and each resulting byte
    	// becomes two hex digits.
    	for (byte b: str.getBytes()) {
    		appendB(b);
    	}
    }
    
    /**
     * Appends a numeric value as characters, left padded with '0' to the given length.
     */
    public void appendN(final int value, final int length) throws SecureCryptoException {
    	String s = Integer.toString(value);
    	
    	// A negative value counts its '-' sign toward the length.
    	if (s.length() > length) {
    		throw new SecureCryptoException("Invalid numeric value=" + value + " to fit into "+ length + "N");
    	}
    	
    	// Pads on the left with '0'. For example, appendN(7, 3) writes "007", which is hex
    	// "303037".
    	for (int i=s.length(); i < length; i++) {
    		appendB('0');
    	}
    	
    	appendH(s);
    }
    
    public void appendN1(final int value) throws SecureCryptoException {
    	appendN(value, LENGTH_N1);
    }
    
    public void appendN2(final int value) throws SecureCryptoException {
    	appendN(value, LENGTH_N2);
    }

    public void appendN3(final int value) throws SecureCryptoException {
    	appendN(value, LENGTH_N3);
    }

    public void appendN4(final int value) throws SecureCryptoException {
    	appendN(value, LENGTH_N4);
    }    
}
