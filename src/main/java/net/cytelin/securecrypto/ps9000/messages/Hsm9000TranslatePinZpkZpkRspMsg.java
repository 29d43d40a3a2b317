package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;
import com.evvalio.securecrypto.PINBlockFormat;

import org.apache.log4j.Logger;

/**
 * HSM 9000 Translate PIN from ZPK to ZPK Response.
 */

public class Hsm9000TranslatePinZpkZpkRspMsg extends HsmResponseMessage {
	private static final long serialVersionUID = -8934500555669979920L;
	private static final Logger log = Logger.getLogger( Hsm9000TranslatePinZpkZpkRspMsg.class );
	/**
	 * Keep this without an initializer. It is only set in setData and is read right after
	 * super(msg). An initializer would run after super returns and overwrite it.
	 */
	private byte[] data;

	private final int pinLen;
	private final byte[] pinBlock;
	private final PINBlockFormat pinBlockFormat;

	/**
	 * Creates a new {@link Hsm9000TranslatePinZpkZpkRspMsg} wrapping the given Response message (the Thales data only).
	 * 
	 * @param msg
	 *            the Thales Response message data.
	 * @throws HsmException
	 *             if there is a parsing error.
	 */
	public Hsm9000TranslatePinZpkZpkRspMsg( byte[] msg ) throws HsmException {
		super( msg );

		// Layout: PIN length (2), PIN block hex (16), destination PIN block format (2)
		if( data.length < 20 ) {
			throw new HsmException( "Response from HSM was too short" );
		}

		String pinLenStr = new String( data, 0, 2 );

		try {
			// Two decimal digits, e.g. "04" gives 4.
			pinLen = Integer.parseInt( pinLenStr );
		} catch( NumberFormatException x ) {
			String errMsg = "Invalid PIN Length received from HSM: " + pinLenStr;
			log.warn( errMsg, x );
			throw new HsmException( errMsg, x );
		}

		String pinBlockHex = new String( data, 2, 16 );

		try {
			// The 16 hex characters decode to the 8-byte encrypted block.
			pinBlock = ByteArrayUtilities.byteify( pinBlockHex );
		} catch( NumberFormatException x ) {
			log.warn( "Invalid PIN Block data received from HSM", x );
			throw new HsmException( "Invalid PIN Block data received from HSM", x );
		}

		String destPbfStr = new String( data, 18, 2 );

		try {
			int destPbf = Integer.parseInt( destPbfStr );
			// The format code is parsed as decimal, e.g. "01" gives 1.
			pinBlockFormat = PINBlockFormat.getPINBlockFormat( destPbf );
		} catch( NumberFormatException x ) {
			String errMsg = "Invalid PIN Block Format received from HSM: " + destPbfStr;
			log.warn( errMsg, x );
			throw new HsmException( errMsg, x );
		}
	}

	protected void setData( byte[] data ) throws HsmException {
		this.data = data;
	}

	protected byte[] getResponse() throws HsmException {
		return data;
	}

	/**
	 * @return the encrypted PIN Block.
	 */
	public byte[] getEncryptedPinBlock() {
		return pinBlock;
	}

	/**
	 * @return the length of the encrypted PIN.
	 */

	public int getPinLength()

	{
		return pinLen;
	}

	/**
	 * @return the PIN Block Format.
	 */
	public PINBlockFormat getDestinationPinBlockFormat() {
		return pinBlockFormat;
	}

}
