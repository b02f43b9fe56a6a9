/*
 * Holds the fixed header that comes before each frame body: magic word, total length, code,
 * request id and crc, plus a source id for responses only. The request/response choice is made at
 * construction and selects both the TcpUtils format string and the header size. prepareToSend
 * fills the fields for an outgoing frame, and getBytes serializes them in toArrayList order.
 * initFromStream parses an incoming header, and getBodyCount derives the body size from its
 * length.
 */
package de.drarador.sync;

import de.drarador.core.AndroidUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FrameHeader {
	/**
	 * The response format is one character longer, matching its extra src_id field.
	 */
	public static final String FORMAT_REQUEST = "m4142";
	public static final String FORMAT_RESPONSE = "m41424";
	public static final String MAGIC_WORD = "CNC";
	public static final int SIZE_IN_BYTES_REQUEST = 14;
	public static final int SIZE_IN_BYTES_RESPONSE = 18;
	public static final int SIZE_REQUEST = 7;
	public static final int SIZE_RESPONSE = 11;

	public boolean isRequest = false;

	public int length;
	public byte code;
	public String magic_word;
	public int req_id;
	public short crc;
	public int src_id;

	/**
	 * length starts at the header size, so the body count begins at zero.
	 */
	public FrameHeader(boolean aIsRequest) {
		isRequest = aIsRequest;
		length = getHeaderLength();
	}

	/**
	 * crc is not set here and keeps its current value; req_id comes from SyncMachine.getNextId.
	 */
	public void prepareToSend(byte aCode, int body_length, int a_src_id) {
		magic_word = MAGIC_WORD;
		code = aCode;
		length = getHeaderLength();
		length += body_length;
		src_id = a_src_id;
		req_id = SyncMachine.getNextId();
	}

	public static byte[] getMagicWordAsBytes() {
		byte[] bytes;
		try {
			// Falls back to the platform default charset if UTF-8 is unavailable.
			bytes = MAGIC_WORD.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = MAGIC_WORD.getBytes();
		}
		return bytes;
	}

	protected int getHeaderLength() {
		return isRequest ? SIZE_REQUEST : SIZE_RESPONSE;
	}

	protected String getFormat() {
		return isRequest ? FORMAT_REQUEST : FORMAT_RESPONSE;
	}

	public byte[] getBytes() {
		return TcpUtils.formattedArrayListToBytes(getFormat(), toArrayList());
	}

	public void initFromStream(InputStream is) throws Exception {
		ArrayList<Object> values = TcpUtils.formattedStreamToArrayList(getFormat(), is);
		// On too few values it only logs, leaving every field unchanged.
		if (values == null || values.size() < 5) {
			AndroidUtils.log("ERROR PARSING REQUEST HEADER");
			return;
		}
		this.magic_word = (String) values.get(0);
		this.length = (Integer) values.get(1);
		this.code = (Byte) values.get(2);
		this.req_id = (Integer) values.get(3);
		this.crc = (Short) values.get(4);
		if (!isRequest) {
			this.src_id = (Integer) values.get(5);
		}
		AndroidUtils.log(toString());
	}

	public int getBodyCount() {
		// Example: a response with length 20 has body count 20 - 11 = 9. A length below the header
		// size gives 0.
		return Math.max(0, length - getHeaderLength());
	}

	@Override
	public String toString() {
		String s;
		if (isRequest) {
			s = String.format(
					"Request: [MAGIC WORD: %s; SIZE: %s; TYPE: %s; ID: %s; CRC: %s]",
							magic_word, length, code, req_id, crc, src_id);
		} else {
			s = String.format(
					"Request: [MAGIC WORD: %s; SIZE: %s; TYPE: %s; ID: %s; CRC: %s; SRC_ID: %s]",
							magic_word, length, code, req_id, crc, src_id, src_id);
		}
		return s;
	}

	/**
	 * Order must match getFormat, since TcpUtils pairs values with format positions.
	 */
	public ArrayList<Object> toArrayList() {
		ArrayList<Object> a = new ArrayList<Object>();
		a.add(magic_word);
		a.add(length);
		a.add(code);
		a.add(req_id);
		a.add(crc);
		if (!isRequest) {
			a.add(src_id);
		}
		return a;
	}
}
