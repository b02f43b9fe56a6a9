/*
 * Request that sends two strings, a filename then the command text, using the same
 * fill-header-then-CRC sequence as the other requests.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

/**
 * Carries a filename and a body of commands.
 *
 */
public class RequestSendCommands extends Request {
	public String mFilename;
	public String mBody;

	public RequestSendCommands() {
		bodyFormat = "ss";
	}

	@Override
	protected ArrayList<Object> getBodyArray() {
		ArrayList<Object> body = new ArrayList<Object>();
		// String.valueOf turns a null field into the text "null", so both entries are always
		// present.
		body.add(String.valueOf(mFilename));
		body.add(String.valueOf(mBody));
		return body;
	}

	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream is) throws IOException {
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> bodyArray) {
		
	}

	/**
	 * The header is filled before the CRC is taken over the complete frame.
	 */
	public void prepareToSend(int request_id) {
		mHeader.prepareToSend(TYPE_SEND_COMMANDS, getBodyLength(), request_id);
		short crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = crc;
	}

}
