package com.evvalio.hsm;

import com.evvalio.common.utilities.ByteArrayUtilities;

import org.apache.log4j.Logger;

/**
 * Hsm9k response class for encrypt data commands that have semantically different element within the response.
 * 
 */
public class Hsm9000EncryptDataRspMsg extends HsmResponseMessage {

	private static final long serialVersionUID = -3139284825196503475L;

	private static final Logger log = Logger.getLogger(Hsm9000EncryptDataRspMsg.class);

	private byte [] data;

	/**
	 * Construct an instance using the supplied data.
	 * 
	 * @param msg The response data.
	 * @throws HsmException
	 */
	public Hsm9000EncryptDataRspMsg(byte[] msg) throws HsmException {
		super(msg);
		// After construction, data holds the whole message exactly as passed in.
		this.data = msg;
	}

	@Override
	public byte [] getResponse() throws HsmException {
		// The response is logged twice, once as text and once as hex.
		log.info("getResponse()="+ new String(data));
		log.info("getResponse()="+ ByteArrayUtilities.stringify(data));
		return data;
	}

	@Override
	void setData(byte[] data) throws HsmException {
		log.info("set data="+ByteArrayUtilities.stringify(data));
		this.data = data;
	}
	
}
