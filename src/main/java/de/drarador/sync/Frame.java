/*
 * Base of the sync protocol's frames: each frame has a FrameHeader plus a body that subclasses
 * give as a list of values and a bodyFormat string, which TcpUtils turns into bytes and back.
 * instantiateForType maps a type byte read off the wire to an empty subclass; request types use
 * small values and responses set the high bit, so hello is 1 and its response is 0x81. Reading
 * runs the header first, then the subclass hooks around body parsing. Writing joins header bytes
 * and body bytes.
 */
package de.drarador.sync;

import de.drarador.Utils;
import de.drarador.core.AndroidUtils;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public abstract class Frame {
	public static final byte TYPE_HELLO = 1;
	public static final byte TYPE_GET_VERSION = 2;
	public static final byte TYPE_UPDATE_STATUS = 5;
	public static final byte TYPE_SEND_COMMANDS = 6;
	public static final byte TYPE_SHOW_MESSAGE_BOX = 7;
	public static final byte TYPE_SET_FUNCTIONS = 8;
	public static final byte TYPE_EXECUTE_FUNCTION = 9;
	public static final byte TYPE_SET_SPEEDS = 10;
	public static final byte TYPE_SET_MOVE_STATE = 11;
	public static final byte TYPE_SET_ACTION = 12;

	public static final byte TYPE_HELLO_RESPONSE = (byte) 0x81;
	public static final byte TYPE_GET_VERSION_RESPONSE = (byte) 0x82;
	public static final byte TYPE_UPDATE_STATUS_RESPONSE = (byte) 0x85;
	public static final byte TYPE_SEND_COMMANDS_RESPONSE = (byte) 0x86;
	public static final byte TYPE_SHOW_MESSAGE_BOX_RESPONSE = (byte) 0x87;
	public static final byte TYPE_SET_FUNCTIONS_RESPONSE = (byte) 0x88;
	public static final byte TYPE_EXECUTE_FUNCTION_RESPONSE = (byte) 0x89;
	public static final byte TYPE_SET_SPEEDS_RESPONSE = (byte) 0x8A;
	public static final byte TYPE_SET_MOVE_STATE_RESPONSE = (byte) 0x8B;
	public static final byte TYPE_SET_ACTION_RESPONSE = (byte) 0x8C;

	public static final byte TYPE_ERROR_RESPONSE = (byte) 0xF0;

	public FrameHeader mHeader;
	public boolean isRequest;
	/**
	 * Each character describes one body value for TcpUtils; the subclasses here pair '1' with a
	 * byte and 's' with a string.
	 */
	public String bodyFormat;

	/**
	 * Returns a new, empty frame for the given type byte; a byte with no case here returns null,
	 * so callers must check before using the result.
	 */
	public static Frame instantiateForType(byte type) {
		Frame frame = null;
		switch (type) {
		case TYPE_HELLO: {
			frame = new RequestHello();
			break;
		}
		case TYPE_GET_VERSION: {
			frame = new RequestNewVersion();
			break;
		}
		case TYPE_UPDATE_STATUS: {
			frame = new RequestSetStatus();
			break;
		}
		case TYPE_SHOW_MESSAGE_BOX: {
			frame = new RequestShowMessageBox();
			break;
		}
		case TYPE_SET_FUNCTIONS: {
			frame = new RequestSetFunctions();
			break;
		}
		case TYPE_EXECUTE_FUNCTION: {
			frame = new RequestExecuteFunction();
			break;
		}
		case TYPE_SET_SPEEDS: {
			frame = new RequestSetSpeeds();
			break;
		}
		case TYPE_SET_MOVE_STATE: {
			frame = new RequestSetMoveState();
			break;
		}
		case TYPE_SET_ACTION: {
			frame = new RequestSetAction();
			break;
		}
		case TYPE_HELLO_RESPONSE: {
			frame = new ResponseHello();
			break;
		}
		case TYPE_GET_VERSION_RESPONSE: {
			frame = new ResponseNewVersion();
			break;
		}
		case TYPE_UPDATE_STATUS_RESPONSE: {
			frame = new ResponseSetStatus();
			break;
		}
		case TYPE_SEND_COMMANDS_RESPONSE: {
			frame = new ResponseSendCommands();
			break;
		}
		case TYPE_SHOW_MESSAGE_BOX_RESPONSE: {
			frame = new ResponseShowMessageBox();
			break;
		}
		case TYPE_SET_FUNCTIONS_RESPONSE: {
			frame = new ResponseSetFunctions();
			break;
		}
		case TYPE_EXECUTE_FUNCTION_RESPONSE: {
			frame = new ResponseExecuteFunction();
			break;
		}
		case TYPE_SET_SPEEDS_RESPONSE: {
			frame = new ResponseSetSpeeds();
			break;
		}
		case TYPE_SET_MOVE_STATE_RESPONSE: {
			frame = new ResponseSetMoveState();
			break;
		}
		case TYPE_SET_ACTION_RESPONSE: {
			frame = new ResponseSetAction();
			break;
		}
		case TYPE_ERROR_RESPONSE: {
			frame = new ResponseError();
			break;
		}
		}
		return frame;
	}

	/**
	 * Builds the header in the same request or response mode as the frame.
	 */
	public Frame(boolean aIsRequest) {
		isRequest = aIsRequest;
		mHeader = new FrameHeader(aIsRequest);
	}

	public byte[] getBytes() {
		byte[] b_total;
		byte[] b_header = mHeader.getBytes();
		ArrayList<Object> body = getBodyArray();
		// A null or empty body list leaves only the header, as with RequestHello; if formatting
		// returns null, the header is also sent alone.
		if (body != null && body.size() > 0) {
			AndroidUtils.log("body array is not null and has size %d", body.size());
			byte bodyBytes[] = TcpUtils.formattedArrayListToBytes(bodyFormat, body);
			if (bodyBytes != null) {
				b_total = TcpUtils.concat(b_header, bodyBytes);
			} else {
				b_total = b_header;
			}
		} else {
			b_total = b_header;
		}
		return b_total;
	}

	public int getBodyLength() {
		int body_length = 0;
		// Serializes the body again only to measure it, and a null result counts as 0. The
		// prepareToSend methods put this length into the header before taking the CRC.
		byte bodyBytes[] = TcpUtils.formattedArrayListToBytes(bodyFormat, getBodyArray());
		if (bodyBytes != null) {
			body_length = bodyBytes.length;
		}
		AndroidUtils.log("returned body length %d", body_length);
		return body_length;
	}

	protected abstract ArrayList<Object> getBodyArray();

	protected abstract void beforeReadBodyFromIS(PushbackInputStream is) throws IOException;

	protected abstract void afterReadBodyFromIS(ArrayList<Object> bodyArray);

	public void initFromStream(PushbackInputStream is) throws Exception {
		mHeader.initFromStream(is);
		// Runs before body parsing so a subclass can peek at the stream and set bodyFormat, as
		// RequestSetFunctions does; a format that fails Utils.isGoodString skips both the body
		// read and afterReadBodyFromIS.
		beforeReadBodyFromIS(is);
		if (Utils.isGoodString(bodyFormat)) {
			ArrayList<Object> body = TcpUtils.formattedStreamToArrayList(bodyFormat, is);
			afterReadBodyFromIS(body);
		}
		// Re-serializes the parsed frame, computes its CRC and logs it beside the header's value;
		// the two are not compared here.
		byte bytes_request[] = getBytes();
		int crc = TcpUtils.calculateCRC(bytes_request, false);
		AndroidUtils.log("crc is %d, crc from header = %d", (short) crc, mHeader.crc);
	}

	@Override
	public String toString() {
		// Hex text of the whole serialized frame, for logging.
		byte[] bytes = getBytes();
		String hex = TcpUtils.byteArrayToHexString(bytes);
		return hex;
	}
}
