/*
 * Request that asks the peer to run one function, sent as a single body byte.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class RequestExecuteFunction extends Request {

	/**
	 * 1-based function number corresponding to labels provided by {@link RequestSetFunctions}
	 */
	public byte number = 1;

	public RequestExecuteFunction() {
		bodyFormat = "1";
	}

	@Override
	protected ArrayList<Object> getBodyArray() {
		ArrayList<Object> body = new ArrayList<Object>();
		body.add(number);
		return body;
	}

	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream is) throws IOException {
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> bodyArray) {
		
	}

	/**
	 * Order matters: the header gets type, body length and id first, then the CRC is computed over
	 * the full bytes and stored in the header.
	 */
	public void prepareToSend(int request_id) {
		mHeader.prepareToSend(TYPE_EXECUTE_FUNCTION, getBodyLength(), request_id);
		short crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = crc;
	}

}
