/*
 * Stand-in for the CNC milling machine's controller, the device that the app reaches over TCP at the
 * address and port of its sync-address setting. A plain Java program with no dependencies:
 *
 *     java stubs/cncmachine/CncMachine.java PORT
 *
 * It listens on loopback and speaks the app's frame protocol with its own reading and writing of
 * frames: little-endian, "CNC", a 4-byte length of the bytes after it, the type, a request id, the
 * CRC-16/CCITT-FALSE of the frame less its two CRC bytes (offset 12), a source id in responses, then
 * the body (strings as a 4-byte length and UTF-8 bytes). It jogs, runs and reports a simulated
 * position; it moves nothing.
 */
package cncmachine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CncMachine implements Runnable {
	public static final int MODE_IDLE = 0, MODE_MANUAL = 1, MODE_RUNNING = 2, MODE_PAUSED = 3;
	static final String[] MODE_TEXTS = { "Idle", "Manual", "Running", "Paused" };
	static final String[] FUNCTIONS = { "Manual", "Home" };
	static final String[] SPEEDS = { "0.1 mm", "1 mm", "10 mm" };
	static final double[] STEPS = { 0.1, 1, 10 };
	/** x, y, z of each jog direction 1..10: left, top left, top, top right, right, bottom right, bottom, bottom left, z up, z down */
	static final int[][] DIRECTIONS = { { -1, 0, 0 }, { -1, 1, 0 }, { 0, 1, 0 }, { 1, 1, 0 }, { 1, 0, 0 },
			{ 1, -1, 0 }, { 0, -1, 0 }, { -1, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
	static final byte ERROR_ARGUMENT = 1, ERROR_CRC = 3, ERROR_WRONG_COMMAND = 4;
	static final byte CANCEL_ID = 0x0F;
	static final Pattern WORD = Pattern.compile("([XYZT])\\s*([-+]?[0-9]*\\.?[0-9]+)");

	private final ServerSocket server;
	private Socket client;
	private OutputStream out;
	private int nextId = 1;

	public final double[] position = new double[3];
	public int mode = MODE_IDLE;
	public String fileName = "";
	public List<String> lines = new ArrayList<String>();
	public int line = -1;
	public String tool = "";
	/** direction (1..10) and step of the running jog, direction 0 when none */
	public int jogDirection;
	public double jogStep;
	public boolean waitingForAnswer;

	public CncMachine(int port) throws IOException {
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		CncMachine machine = new CncMachine(Integer.parseInt(args[0]));
		System.out.println("CNC machine stand-in listening on 127.0.0.1:" + machine.getPort());
		machine.run();
	}

	/** serves one connection after the other until closed */
	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				System.out.println("connected: " + socket.getRemoteSocketAddress());
				synchronized (this) {
					client = socket;
					out = socket.getOutputStream();
					jogDirection = 0;
					send(true, 1, 0, new byte[0]); // hello
				}
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					receive(in);
				}
			} catch (IOException e) {
				System.out.println("connection ended: " + e);
			}
		}
	}

	public void close() throws IOException {
		server.close();
		synchronized (this) {
			if (client != null) {
				client.close();
			}
		}
	}

	/** reads one frame and answers it */
	void receive(DataInputStream in) throws IOException {
		int matched = 0;
		while (matched < 3) { // skip to the magic word
			int b = in.readUnsignedByte();
			matched = b == "CNC".charAt(matched) ? matched + 1 : (b == 'C' ? 1 : 0);
		}
		byte[] lengthBytes = new byte[4];
		in.readFully(lengthBytes);
		byte[] rest = new byte[le(lengthBytes).getInt()];
		in.readFully(rest);
		byte[] frame = concat("CNC".getBytes(StandardCharsets.US_ASCII), lengthBytes, rest);
		ByteBuffer header = le(frame);
		header.position(7);
		int type = header.get() & 0xFF;
		int id = header.getInt();
		int crc = header.getShort() & 0xFFFF;
		boolean isResponse = type >= 0x80;
		ByteBuffer body = le(frame);
		body.position(isResponse ? 18 : 14);
		synchronized (this) {
			if (crc != crc(frame)) {
				error(id, ERROR_CRC);
			} else {
				handle(type, id, body);
			}
		}
	}

	private void handle(int type, int id, ByteBuffer body) throws IOException {
		switch (type) {
		case 0x81: // hello answered
			send(true, 2, 0, new byte[0]); // version
			break;
		case 0x82: // version answered
			send(true, 8, 0, labels(FUNCTIONS));
			send(true, 10, 0, labels(SPEEDS));
			break;
		case 0x87: { // message box answered
			byte button = body.get();
			waitingForAnswer = false;
			if (button == 0) {
				line++;
			} else {
				mode = MODE_IDLE;
			}
			break;
		}
		case 0x88: // functions and speeds taken
		case 0x8A:
			break;
		case 5:
			step();
			send(false, 0x85, id, status());
			break;
		case 6:
			fileName = string(body);
			lines = new ArrayList<String>(Arrays.asList(string(body).split("\r?\n")));
			send(false, 0x86, id, new byte[0]);
			System.out.println("program " + fileName + ": " + lines.size() + " lines");
			line = 0;
			mode = MODE_RUNNING;
			break;
		case 9: {
			int number = body.get();
			if (number < 1 || number > FUNCTIONS.length) {
				error(id, ERROR_ARGUMENT);
				return;
			}
			if (number == 1 && (mode == MODE_IDLE || mode == MODE_MANUAL)) {
				mode = mode == MODE_MANUAL ? MODE_IDLE : MODE_MANUAL;
				jogDirection = 0;
			} else if (number == 2 && mode != MODE_RUNNING) {
				Arrays.fill(position, 0);
			}
			send(false, 0x89, id, new byte[0]);
			break;
		}
		case 11: {
			int state = body.get(), direction = body.get(), speed = body.get();
			if (state == 1 && (mode != MODE_MANUAL || direction < 1 || direction > DIRECTIONS.length
					|| speed < 0 || speed >= STEPS.length)) {
				error(id, ERROR_ARGUMENT);
				return;
			}
			jogDirection = state == 1 ? direction : 0;
			jogStep = state == 1 ? STEPS[speed] : 0;
			send(false, 0x8B, id, new byte[0]);
			break;
		}
		case 12: {
			int action = body.get();
			if (action == 1) {
				mode = MODE_IDLE;
				jogDirection = 0;
			} else if (action == 2 && mode == MODE_RUNNING) {
				mode = MODE_PAUSED;
			} else if (action == 3 && mode == MODE_PAUSED) {
				mode = MODE_RUNNING;
			}
			send(false, 0x8C, id, new byte[0]);
			break;
		}
		default:
			error(id, ERROR_WRONG_COMMAND);
		}
	}

	/** one status poll's work: a jog step, or the next line of the running program */
	private void step() throws IOException {
		if (mode == MODE_MANUAL && jogDirection != 0) {
			for (int i = 0; i < 3; i++) {
				position[i] += DIRECTIONS[jogDirection - 1][i] * jogStep;
			}
		}
		if (mode != MODE_RUNNING || waitingForAnswer) {
			return;
		}
		if (line >= lines.size()) {
			mode = MODE_IDLE;
			return;
		}
		String text = lines.get(line).toUpperCase(Locale.US);
		if (text.replace(" ", "").startsWith("M00")) {
			waitingForAnswer = true;
			send(true, 7, 0, new Body().string("M00").string("Program stopped at line " + (line + 1))
					.string("Continue").string("Stop").string("").string("").put(0).put(0).bytes());
			return;
		}
		Matcher m = WORD.matcher(text.replaceAll("\\(.*?\\)", ""));
		while (m.find()) {
			if (m.group(1).equals("T")) {
				tool = "T" + Integer.parseInt(m.group(2));
			} else {
				position[m.group(1).charAt(0) - 'X'] = Double.parseDouble(m.group(2));
			}
		}
		line++;
	}

	private byte[] status() {
		boolean hasProgram = line >= 0 && !lines.isEmpty();
		int done = Math.min(Math.max(line, 0), lines.size());
		return new Body().put(position[0]).put(position[1]).put(position[2]).put(mode)
				.string(hasProgram && done < lines.size() ? lines.get(done) : "").string(tool).string(fileName)
				.put(hasProgram ? done * 100 / lines.size() : 0)
				.putInt(mode == MODE_RUNNING || mode == MODE_PAUSED ? (lines.size() - done + 1) / 2 : 0)
				.string(MODE_TEXTS[mode]).bytes();
	}

	private void error(int id, byte code) throws IOException {
		send(false, 0xF0, id, new byte[] { code });
	}

	private static byte[] labels(String[] labels) {
		Body body = new Body().put(labels.length);
		for (String label : labels) {
			body.string(label);
		}
		return body.bytes();
	}

	private void send(boolean request, int type, int srcId, byte[] body) throws IOException {
		int headerSize = request ? 14 : 18;
		ByteBuffer b = le(new byte[headerSize + body.length]);
		b.put("CNC".getBytes(StandardCharsets.US_ASCII)).putInt(headerSize - 7 + body.length).put((byte) type)
				.putInt(nextId++).putShort((short) 0);
		if (!request) {
			b.putInt(srcId);
		}
		b.put(body);
		byte[] frame = b.array();
		b.putShort(12, (short) crc(frame));
		out.write(frame);
		out.flush();
	}

	static int crc(byte[] frame) {
		int crc = 0xFFFF;
		for (int i = 0; i < frame.length; i++) {
			if (i == 12 || i == 13) {
				continue;
			}
			crc ^= (frame[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	static String string(ByteBuffer body) {
		byte[] bytes = new byte[body.getInt()];
		body.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static ByteBuffer le(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			all.write(part, 0, part.length);
		}
		return all.toByteArray();
	}

	/** a frame body in the protocol's field forms */
	static class Body {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Body put(int b) {
			bytes.write(b);
			return this;
		}

		Body putInt(int value) {
			bytes.write(le(new byte[4]).putInt(value).array(), 0, 4);
			return this;
		}

		Body put(double value) {
			bytes.write(le(new byte[8]).putDouble(value).array(), 0, 8);
			return this;
		}

		Body string(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			putInt(b.length);
			bytes.write(b, 0, b.length);
			return this;
		}

		byte[] bytes() {
			return bytes.toByteArray();
		}
	}
}
