/*
 * Hello request with no body: getBodyArray returns null, so getBytes emits only the header, and
 * the read hooks do nothing.
 */
package de.drarador.sync;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;

public class RequestHello extends Request {

	@Override
	protected ArrayList<Object> getBodyArray() {
		return null;
	}

	@Override
	protected void beforeReadBodyFromIS(PushbackInputStream is) throws IOException {
	}

	@Override
	protected void afterReadBodyFromIS(ArrayList<Object> bodyArray) {
		
	}

}
