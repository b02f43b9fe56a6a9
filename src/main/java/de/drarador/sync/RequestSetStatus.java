/*
 * Builds an update-status request with no body. prepareToSend fills the header with the status
 * type, body length and request id, then stores a CRC computed over getBytes(), cut to 16 bits.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class RequestSetStatus extends Request {


	public void prepareToSend(int request_id) {
		mHeader.prepareToSend(TYPE_UPDATE_STATUS, getBodyLength(), request_id);
		var crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = (short)crc;
	}


	protected void beforeReadBodyFromIS(PushbackInputStream pbis) throws IOException {
		
	}


	protected ArrayList<Object> getBodyArray() {
		return null;
	}


	protected void afterReadBodyFromIS(ArrayList<Object> body) {

	}

}
