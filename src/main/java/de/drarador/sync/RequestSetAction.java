/*
 * Request that sends one action byte to the peer, such as ESC, pause or resume; it defaults to
 * ACTION_NONE.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class RequestSetAction extends Request {

	public static final byte ACTION_NONE = 0;
	public static final byte ACTION_ESC = 1;
	public static final byte ACTION_PAUSE = 2;
	public static final byte ACTION_RESUME = 3;
	
	/**
	 * Sent as the only body byte, matching bodyFormat "1".
	 */
	public byte action = ACTION_NONE;

	public RequestSetAction() {
		bodyFormat = "1";
	}
	@Override
	protected ArrayList<Object> getBodyArray() {
		ArrayList<Object> body = new ArrayList<Object>();
		body.add(action);
		return body;
	}

	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream is) throws IOException {
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> bodyArray) {
		
	}

	/**
	 * Sets type, body length 1 and id in the header, then stores the CRC of the full frame.
	 */
	public void prepareToSend(int request_id) {
		mHeader.prepareToSend(TYPE_SET_ACTION, getBodyLength(), request_id);
		short crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = crc;
	}

}
