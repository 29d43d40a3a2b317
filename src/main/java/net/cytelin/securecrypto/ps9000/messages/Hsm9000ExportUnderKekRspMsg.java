/*
 * Parses the reply to the wrap command into the wrapped key bytes and a three-byte check value,
 * using the scheme letter the caller got from the command message. setData stores the body, and
 * this constructor, which runs after super, slices that stored data at fixed offsets.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;

public class Hsm9000ExportUnderKekRspMsg extends HsmResponseMessage {

	private static final long serialVersionUID = -5320512624467685247L;

	private final byte[] keyData;
	private final byte[] kcv;

	private byte[] data;

	public Hsm9000ExportUnderKekRspMsg(byte[] msg,char outputScheme) throws HsmException
	{
		super(msg);

		int keyLen, schemeLen;

		if ("XYZ".indexOf(outputScheme) < 0) {
			throw new HsmException("Invalid Output Scheme: " + outputScheme);
		}

		// For 'X' the reader skips one scheme byte and reads 16 key bytes, so the check value is
		// bytes 17 to 19. For 'Z' there is no scheme byte, giving key bytes 0 to 7 and check value
		// bytes 8 to 10.
		if (outputScheme == 'X') {	// 2-length double key
			schemeLen = 1;
			keyLen = 16;
		} else if (outputScheme == 'Y') {	// 3-length triple key
			schemeLen = 1;
			keyLen = 24;
		} else {	// 1-length single key
			schemeLen = 0;
			keyLen = 8;
		}

		int pos = schemeLen;
		keyData = new byte[keyLen];
		System.arraycopy(data, pos, keyData, 0, keyLen);
		pos += keyLen;

		kcv = new byte[3];
		System.arraycopy(data, pos, kcv, 0, 3);
	}

	@Override
	protected void setData(byte[] data) throws HsmException {
		this.data = data;
	}

	@Override
	protected byte[] getResponse() throws HsmException {
		return data;
	}

	public byte[] getKeyData() {
		return keyData;
	}

	public byte[] getKeyCheckValue() {
		return kcv;
	}
}
