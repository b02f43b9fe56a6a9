/*
 * Carries a one-byte error code. getBodyArray writes errorCode as the only body field, matching
 * the "1" format, and afterReadBodyFromIS reads it back. prepareToSend fills the header before
 * computing the CRC over getBytes().
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class ResponseError extends Response {
	public byte errorCode = 0;
	/**
	 * Values that can be placed in errorCode. errorCode starts at 0, which none of these constants
	 * uses.
	 */
	public static final byte ERROR_ARGUMENT = (byte)0x01;
	public static final byte ERROR_SIZE = (byte)0x02;
	public static final byte ERROR_CRC = (byte)0x03;
	public static final byte ERROR_WRONG_COMMAND = (byte)0x04;
	public static final byte ERROR_UNSUPPORTED_COMMAND = (byte)0x06;

	public ResponseError() {
		bodyFormat = "1";
	}


	public void prepareToSend(int request_id)
	{
		mHeader.prepareToSend(TYPE_ERROR_RESPONSE, getBodyLength(), request_id);
		var crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = (short)crc;
	}


	protected ArrayList<Object> getBodyArray() {
		var result = new ArrayList<Object>();
		result.add(errorCode);
		return result;
	}

	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream pbis) throws IOException {

	}


	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> body) {
		errorCode = (byte)body.get(0);
	}
}
