/*
 * Request carrying a count byte followed by that many label strings, so its body format depends on
 * the count.
 */
package de.drarador.sync;

import de.drarador.core.AndroidUtils;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class RequestSetFunctions extends Request {
	public byte mLabelsCount;
	public ArrayList<String> mLabels;

	public RequestSetFunctions() {
		// Placeholder that beforeReadBodyFromIS replaces when reading.
		bodyFormat = "i will set that later";
	}

	@Override
	protected ArrayList<Object> getBodyArray() {
		ArrayList<Object> body = new ArrayList<Object>();
		byte count = mLabelsCount;
		body.add(count);
		if (mLabels != null) {
			// Writes mLabelsCount labels, so mLabels must hold at least that many entries.
			for (int i = 0; i < count; ++i) {
				String s = mLabels.get(i);
				body.add(s);
			}
		}
		return body;
	}

	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream is) throws IOException {
		// peek at the label count to build the body format
		int count = is.read();
		// Pushes the byte back so the body parser still sees the count; for a count of 3 the
		// format becomes "1sss".
		is.unread(count);
		AndroidUtils.log("number of labels for set command = %d", count);
		bodyFormat = "1";
		for (int i = 0; i < count; ++i) {
			bodyFormat+= "s";
		}
		AndroidUtils.log("body format set To %s", bodyFormat);
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> bodyArray) {
		// Element 0 is the count byte; the remaining elements are the labels in order.
		this.mLabelsCount = (Byte) bodyArray.get(0);
		this.mLabels = new ArrayList<String>(bodyArray.size() - 1);
		for (int i = 1; i < bodyArray.size(); ++i) {
			String s = (String) bodyArray.get(i);
			this.mLabels.add(s);
		}
	}
}
