/*
 * Message-box request carrying a title, a message, button labels and two sound bytes; getBodyArray
 * flattens these in the order bodyFormat lists, and afterReadBodyFromIS reads them back by the
 * same positions.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class RequestShowMessageBox extends Request {

	public String mTitle;
	public String mMessage;
	public ArrayList<String> mLabels;
	public byte soundRepeat;
	public byte soundType;

	public static byte CANCEL_ID = (byte)0x0F;
	public static byte PLAY_COUNT_ZERO = (byte)255;

	public RequestShowMessageBox() {
		// Six strings then two one-byte fields: title, message, four labels, soundRepeat,
		// soundType.
		bodyFormat = "ssssss11";
	}

	protected void beforeReadBodyFromIS(PushbackInputStream pbis) throws IOException {
		
	}


	protected ArrayList<Object> getBodyArray() {
		var body = new ArrayList<Object>();

		int i;
		body.add(String.valueOf(mTitle));
		body.add(String.valueOf(mMessage));
		// mLabels must be non-null and hold exactly four entries, or the body no longer lines up
		// with the format.
		for(i = 0; i < mLabels.size(); i++)
			body.add(mLabels.get(i));
		body.add(soundRepeat);
		body.add(soundType);

		return body;
	}


	protected void afterReadBodyFromIS(ArrayList<Object> body) {
		mTitle = (String)body.get(0);
		mMessage = (String)body.get(1);
		mLabels = new ArrayList<String>(4);
		for(int i = 2; i < 6; i++) {
			mLabels.add((String)body.get(i));
		}
		soundRepeat = (byte)body.get(6);
		soundType = (byte)body.get(7);
	}

}
