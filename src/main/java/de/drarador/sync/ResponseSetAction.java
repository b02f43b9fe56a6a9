/*
 * Acknowledges a set-action request with an empty body, using a null format and a null body array.
 * prepareToSend fills the header with the set-action response type and request id, then stores the
 * 16-bit CRC of getBytes().
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class ResponseSetAction extends Response {
	
	public ResponseSetAction() {
		bodyFormat = null;
	}

	public void prepareToSend(int request_id)
	{
		mHeader.prepareToSend(TYPE_SET_ACTION_RESPONSE, getBodyLength(), request_id);
		var crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = (short)crc;
	}

	
	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream pbis) throws IOException {

	}

	protected ArrayList<Object> getBodyArray() {
		return null;
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> body) {

	}

}
