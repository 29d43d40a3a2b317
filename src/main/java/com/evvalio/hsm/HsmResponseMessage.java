package com.evvalio.hsm;

import org.apache.log4j.Logger;

/**
 * Abstract base class for Hsm response messages.
 */
public abstract class HsmResponseMessage extends HsmMessage {
	private static final Logger log = Logger.getLogger(HsmResponseMessage.class);
	
	static final int NO_ERRORS = 0;
	private int errorCode;
	protected byte[] responseData;
	protected byte[] msg = null;
	
	/**
	 * Creates a new Hsm response message.
	 * @param messageHeader The message header.
	 * @param command The command, normally represented by two characters.
	 * @param errCode The error code.
	 * @param messageTrailer	The message trailer.
	 */
	public HsmResponseMessage(byte[] messageHeader, int command, int errCode, byte[] messageTrailer) {
		super(messageHeader, HsmMessage.getCommand(command), messageTrailer);
		
		setErrorCode(errCode);
	}
	
	/**
	 * msg is assigned only after parsing, so it is still null while setData runs.
	 */
	public HsmResponseMessage(byte[] msg) throws HsmException {
		this(msg, true);
		this.msg = msg;
	}
	/**
	 * Creates an Hsm response message from the message sent down from the Hsm.
	 * 
	 * @param msg The message received from the Hsm.
	 * @param callSetData Indicates whether the setData method should be called. Subclasses should set the cllSetData parameter to false
	 * until they have set all of their data. Once the data has been set they can then call setData.
	 * @throws HsmException
	 */
	public HsmResponseMessage(byte[] msg, boolean callSetData) throws HsmException {
		// Parsed layout is the header, the command, a two-digit ASCII error code and payload, then
		// the trailer.
		super(HsmMessage.getMessageHeader(msg).getBytes(), HsmMessage.getCommand(msg), HsmMessage.getMessageTrailerBytes(msg));
	
		byte[] data = HsmMessage.getData(msg);
		byte[] error = new byte[2];
		
		// The payload must hold at least the two error-code bytes.
		System.arraycopy(data, 0, error, 0, error.length);
		
		int errorCode = Integer.parseInt(new String(error));
		setErrorCode(errorCode);
		
		// On a non-zero error code, responseData stays null and setData is never called.
		if (errorCode == NO_ERRORS) {
			responseData = new byte[data.length - 2];
			System.arraycopy(data, 2, responseData, 0, responseData.length);
			
			if (log.isDebugEnabled()) {
			    log.debug("Header     :" + HsmMessage.getMessageHeader(msg).trim());
			    log.debug("Command    :" + genByteString(HsmMessage.getCommand(msg)) + "("+new String(HsmMessage.getCommand(msg))+")");
			    log.debug("Error code :" + genByteString(getErrorCode()));
			    log.debug("Data       :" + genByteString(responseData));

			    String trailerStr = HsmMessage.getMessageTrailer(msg);
			    String trailerLogStr = (trailerStr == null ) ?	"null" : genByteString(trailerStr.getBytes())+"("+trailerStr+")";

			    log.debug("Trailer    :" + trailerLogStr);
			}
			
			// setData runs inside the superclass constructor, before subclass field initializers.
			// A subclass field with an initializer would overwrite what setData stored.
			try {
				if (callSetData) {
					setData(responseData);
				}
			} catch (ArrayIndexOutOfBoundsException x) {
				throw new HsmException(x);
			}
		}
	}
	
	/**
	 * Sets the error code.
	 * @param ec The error code.
	 */
	public void setErrorCode(int ec) {
		errorCode = ec;
	}
	
	/**
	 * Gets the error code.
	 * @return The error code. This method returns a zero padded two character error code,
	 * e.g. the error code '0' would be returned as '00'.
	 */
	public byte[] getErrorCode() {
	    byte[] ec;
	    // Example: 5 gives "05" and 12 gives "12".
	    byte[] error = Integer.toString(errorCode).getBytes();
	    
		if (errorCode < 10) {
		    ec = new byte[2];
		    ec[0] = '0';
		    ec[1] = error[0];
		}
		else {
		    ec = error;
		}
	    return ec;
	}
	
	public int getErrorCodeValue() {
		return errorCode;
	}
	
	/**
	 * Callback method to get the variable data (ciphertext).
	 * Concrete implemntations must implement this method.
	 * 
	 * @return The variable data.
	 */
	protected abstract byte[] getResponse() throws HsmException;

	/**
	 * Gets the data to be sent to the Hsm.
	 * @return The data to be sent to the Hsm.
	 */
	protected byte[] getData() throws HsmException {
		byte[] data;
		byte[] response = getResponse();
		int responseSize = response == null ? 0 : response.length;
		// A null response sends only the two error-code bytes.
		data = new byte[2 + responseSize];
		
		// Only the first two bytes of the error code are copied.
		System.arraycopy(getErrorCode(), 0, data, 0, 2);
		
		if (responseSize > 0) {
			System.arraycopy(response, 0, data, 2, response.length);
		}
		return data;
	}
}
