/*
 * Carries a count byte followed by that many speed labels. Because the label count varies,
 * beforeReadBodyFromIS rebuilds the body format string from the stream's first byte before each
 * read, and getBodyArray and afterReadBodyFromIS both use the same count-then-labels layout.
 */
package de.drarador.sync;

import de.drarador.core.AndroidUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class RequestSetSpeeds extends Request {

	public ArrayList<String> mSpeeds;
	public byte mSpeedsCount;


	public RequestSetSpeeds() {
		// the real format depends on the label count and is built in beforeReadBodyFromIS
		bodyFormat = "i will set that later";
	}


	protected void beforeReadBodyFromIS(PushbackInputStream pbis) throws IOException {
		// peek at the label count without consuming it
		int count = pbis.read();
		if (count < 0) throw new EOFException();
		// Pushing the byte back lets the regular body reader still take it as the leading "1"
		// field; for example, a count of 3 gives the format "1sss".
		pbis.unread(count);

		AndroidUtils.log("number of labels for set command = %d", count);

		bodyFormat = "1";
		for (int i = 0; i < count; i++) bodyFormat += "s";
		AndroidUtils.log("body format set To %s", bodyFormat);
	}


	protected ArrayList<Object> getBodyArray() {
		var body = new ArrayList<Object>();

		int i;
		body.add(mSpeedsCount);
		if(mSpeeds != null)
			for(i = 0; i < mSpeedsCount; i++)
				body.add(mSpeeds.get(i));

		return body;
	}


	protected void afterReadBodyFromIS(ArrayList<Object> body) {
		// Element 0 is the count, and every later element is taken as a label, so mSpeeds ends up
		// holding body.size() - 1 entries.
		mSpeedsCount = (byte)body.get(0);
		mSpeeds = new ArrayList<String>(body.size() - 1);
		for (int i = 1; i < body.size(); i++) {
			var label = (String)body.get(i);
			mSpeeds.add(label);
		}
	}
}
