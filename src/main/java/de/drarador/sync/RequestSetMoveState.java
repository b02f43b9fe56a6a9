/*
 * Request that sends a movement as three bytes, state, direction and speed, all of which default
 * to zero.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class RequestSetMoveState extends Request {

	public static final byte STATE_NONE = 0;
	public static final byte STATE_MOVE = 1;
	public static final byte STATE_STOP = 2;
	
	/**
	 * Eight directions going clockwise from left, then Z up and Z down; DIR_NONE is 0.
	 */
	public static final byte DIR_NONE =     0;
	public static final byte DIR_LEFT =     1;
	public static final byte DIR_TOP_LEFT =     2;
	public static final byte DIR_TOP =      3;
	public static final byte DIR_TOP_RIGHT =    4;
	public static final byte DIR_RIGHT =    5;
	public static final byte DIR_BOTTOM_RIGHT =     6;
	public static final byte DIR_BOTTOM =   7;
	public static final byte DIR_BOTTOM_LEFT =      8;
	public static final byte DIR_Z_UP =      9;
	public static final byte DIR_Z_DOWN =   10;
	
	
	public byte state = STATE_NONE;
	public byte direction = DIR_NONE;
	/**
	 * Sent as it is, with no range check.
	 */
	public byte speed = 0;

	public RequestSetMoveState() {
		bodyFormat = "111";
	}
	@Override
	protected ArrayList<Object> getBodyArray() {
		ArrayList<Object> body = new ArrayList<Object>();
		// Order must match bodyFormat "111": state, then direction, then speed.
		body.add(state);
		body.add(direction);
		body.add(speed);
		return body;
	}

	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream is) throws IOException {
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> bodyArray) {
		
	}

	/**
	 * The body length here is 3; the CRC is taken only after the header is filled.
	 */
	public void prepareToSend(int request_id) {
		mHeader.prepareToSend(TYPE_SET_MOVE_STATE, getBodyLength(), request_id);
		short crc = TcpUtils.calculateCRC(getBytes(), false);
		mHeader.crc = crc;
	}

}
