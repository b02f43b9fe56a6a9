/*
 * Answers a version query with one short field. The "2" body format matches the single value
 * getBodyArray emits, version, which defaults to 4. prepareToSend fills the header with the
 * version response type before computing the CRC, truncated to 16 bits.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class ResponseNewVersion extends Response {
	public short version = 4;


	public ResponseNewVersion() {
		bodyFormat = "2";
	}
	
	
	public void prepareToSend(int request_id) {
		mHeader.prepareToSend(TYPE_GET_VERSION_RESPONSE, getBodyLength(), request_id);
		var crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = (short)crc;
	}

	protected ArrayList<Object> getBodyArray() {
		var body = new ArrayList<Object>();
		body.add(version);
		return body;
	}


	protected void beforeReadBodyFromIS(PushbackInputStream pbis) throws IOException {
	}


	protected void afterReadBodyFromIS(ArrayList<Object> body) {

	}

}
