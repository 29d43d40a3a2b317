/*
 * Parses the reply to the issuer certificate command into the parts that getIssuerData packs into
 * an IssuerCertRequest. setData stores the body, and the constructor, running after super, walks
 * it with a moving offset. In order, it reads a 4-byte MAC, a DER public key whose size the parser
 * reports, a private key and a certificate each preceded by a 4-position length, and a hash
 * preceded by a 2-position length and sent as hex text.
 */
package net.cytelin.securecrypto.ps9000.messages;

import com.evvalio.common.utilities.ByteArrayUtilities;
import com.evvalio.hsm.HsmException;
import com.evvalio.hsm.HsmResponseMessage;
import com.evvalio.hsm.HsmUtilities;
import com.evvalio.securecrypto.DerEncodedPublicKey;
import com.evvalio.securecrypto.IssuerCertRequest;
import com.evvalio.securecrypto.SecureCryptoException;

import org.apache.log4j.Logger;

public class Hsm9000GenerateIssuerCertRspMsg extends HsmResponseMessage
{
	private static final long serialVersionUID = 7738140862703330340L;

	private static final Logger log = Logger.getLogger(Hsm9000GenerateIssuerCertRspMsg.class);

	private static final int MAC_LEN = 4;

	private final byte[] mac;
	private final byte[] derPublicKey;
	private final byte[] privateKey;
	private final byte[] certificate;
	private final byte[] hash;

	private byte[] data;


	public Hsm9000GenerateIssuerCertRspMsg(byte[] msg) throws HsmException
	{
		super(msg);

		int pos = 0;

		mac = new byte[MAC_LEN];
		System.arraycopy(data, pos, mac, 0, MAC_LEN);
		pos += MAC_LEN;

		DerEncodedPublicKey derEncodedPublicKey;
		try {
			// The DER parser starts at pos and reports how many bytes it consumed, which is how
			// the offset moves past a key of variable length.
			derEncodedPublicKey = new DerEncodedPublicKey(data, pos);
			derPublicKey = derEncodedPublicKey.getPublicKey();
			pos += derEncodedPublicKey.getNumBytesRead();

		} catch (SecureCryptoException x) {
			log.warn("Recived a bad DER-encoded public key from the HSM", x);
			throw new HsmException("Recived a bad DER-encoded public key from the HSM", x);
		}

		// Each length field sits just before its value. If the length read at offset 140 is 600,
		// the private key fills bytes 144 to 743. A length that runs past the body makes arraycopy
		// throw IndexOutOfBoundsException.
		int privKeyLen = HsmUtilities.readIntegerFromByteArray(4, pos, data);
		pos += 4;
		privateKey = new byte[privKeyLen];
		System.arraycopy(data, pos, privateKey, 0, privKeyLen);
		pos += privKeyLen;

		int certLen = HsmUtilities.readIntegerFromByteArray(4, pos, data);
		pos += 4;
		certificate = new byte[certLen];
		System.arraycopy(data, pos, certificate, 0, certLen);
		pos += certLen;

		int hashLen = HsmUtilities.readIntegerFromByteArray(2, pos, data);
		pos += 2;
		byte[] hashHex = new byte[hashLen];
		System.arraycopy(data, pos, hashHex, 0, hashLen);
		pos += certLen;

		String hashStr = new String(hashHex);

		// The hash arrives as hex characters and is turned into bytes here. Text that is not hex
		// is logged and thrown as HsmException.
		try {
			hash = ByteArrayUtilities.byteify_nospaces(hashStr);
		} catch (NumberFormatException x) {
			String errMsg = "Non hexadecimal hash returned from HSM: " + hashStr;
			log.warn(errMsg, x);
			throw new HsmException(errMsg, x);
		}
	}

	@Override
	protected void setData(byte[] data) throws HsmException {
		this.data = data;
	}

	@Override
	protected byte[] getResponse() throws HsmException {
		return data;
	}

	public IssuerCertRequest getIssuerData() throws SecureCryptoException {
		return new IssuerCertRequest(privateKey, derPublicKey, certificate, hash, mac);
	}
}
