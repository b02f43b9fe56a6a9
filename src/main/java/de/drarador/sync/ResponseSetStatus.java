/*
 * Status response holding machine position, mode, current line, tool and file, progress, time left
 * and a mode text; getBodyArray writes these in one fixed order matching bodyFormat, and
 * afterReadBodyFromIS reads them back in that same order.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class ResponseSetStatus extends Response {
	public double currentX;
	public double currentY;
	public double currentZ;
	public byte mode;
	public String currLine;
	public String currTool;
	public String currFileName;
	public byte progress;
	public int secondsLeft;
	public String modeDescription;

	// Constants
	public static final byte MODE_IDLE = 0;
	public static final byte MODE_MANUAL = 1;
	public static final byte MODE_PROGRAM = 2;
	public static final byte MODE_PROGRAM_PAUSED = 3;


	public ResponseSetStatus() {
		// Ten fields: three doubles, the mode byte, three strings, the progress byte, a four-byte
		// secondsLeft, then modeDescription.
		bodyFormat = "ddd1sss14s";
	}

	/**
	 * Nothing needs to be consumed or peeked from the stream before the body is parsed.
	 */
	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream pbis) throws IOException {


	}

	protected ArrayList<Object> getBodyArray() {
		var result = new ArrayList<Object>();

		// Position data
		result.add(currentX);
		result.add(currentY);
		result.add(currentZ);
		
		// Mode and status
		result.add(mode);
		
		// String data
		result.add(currLine);
		result.add(currTool);
		result.add(currFileName);
		
		// Progress and time
		result.add(progress);
		result.add(secondsLeft);
		
		// Mode description
		result.add(modeDescription);
		
		return result;
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> body) {
		// A running index reads fields in write order; the unboxing casts need the decoded values
		// to be Double, Byte, String and Integer, otherwise a ClassCastException is thrown.
		int i = 0;

		// Position data
		currentX = (double)body.get(i++);
		currentY = (double)body.get(i++);
		currentZ = (double)body.get(i++);

		// Mode and status
		mode = (byte)body.get(i++);

		// String data
		currLine = (String)body.get(i++);
		currTool = (String)body.get(i++);
		currFileName = (String)body.get(i++);

		// Progress and time
		progress = (byte)body.get(i++);
		secondsLeft = (int)body.get(i++);

		// Mode description
		modeDescription = (String)body.get(i++);
	}
}
