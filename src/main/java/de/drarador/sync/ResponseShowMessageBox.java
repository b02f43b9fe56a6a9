/*
 * Answers a message-box request with one byte, responseId, which matches the "1" body format and
 * is the only element getBodyArray returns. prepareToSend fills the header with the message-box
 * response type, then stores the CRC of getBytes(), cut to 16 bits by the short cast.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class ResponseShowMessageBox extends Response {

	public byte responseId;

	
	public ResponseShowMessageBox() {
		bodyFormat = "1";
	}
	
	public void prepareToSend(int request_id) {
		mHeader.prepareToSend(TYPE_SHOW_MESSAGE_BOX_RESPONSE, getBodyLength(), request_id);
		var crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = (short)crc;
	}

	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream pbis) throws IOException {

	}

	protected ArrayList<Object> getBodyArray() {
		var body = new ArrayList<Object>();
		body.add(responseId);
		return body;
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> body) {

	}
}
