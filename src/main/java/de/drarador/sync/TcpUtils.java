package de.drarador.sync;

import de.drarador.core.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Writes and reads the fields of the machine's frames. All numbers are little-endian.
 * 
 * Format letters, one a value: m = the 3 bytes of the magic word "CNC", 1 = byte, 2 = short,
 * 4 = int, d = double, s = string: a 4-byte length, then that many bytes in {@link SyncMachine#ENCODING}
 * (a null string is written as an empty one).
 * 
 * The CRC is CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) over the whole frame with its
 * two CRC bytes (offset 12 and 13 in both header forms) left out; calculateCRC's flag only logs the result.
 */
public class TcpUtils {
	public static final int CRC_OFFSET = 12;

	public static byte[] formattedArrayListToBytes(String format, ArrayList<Object> values) {
		if (format == null || values == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < values.size(); i++) {
				Object value = values.get(i);
				ByteBuffer b;
				switch (format.charAt(i)) {
				case 'm':
					out.write(String.valueOf(value).getBytes(SyncMachine.ENCODING));
					continue;
				case '1':
					out.write(((Number) value).byteValue());
					continue;
				case '2':
					b = littleEndian(2).putShort(((Number) value).shortValue());
					break;
				case '4':
					b = littleEndian(4).putInt(((Number) value).intValue());
					break;
				case 'd':
					b = littleEndian(8).putDouble(((Number) value).doubleValue());
					break;
				case 's':
					byte[] s = (value == null ? "" : value.toString()).getBytes(SyncMachine.ENCODING);
					out.write(littleEndian(4).putInt(s.length).array());
					out.write(s);
					continue;
				default:
					throw new IllegalArgumentException("unknown format letter in " + format);
				}
				out.write(b.array());
			}
		} catch (IOException e) {
			AndroidUtils.logException(e);
			return null;
		}
		return out.toByteArray();
	}

	public static ArrayList<Object> formattedStreamToArrayList(String format, InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; i < format.length(); i++) {
			switch (format.charAt(i)) {
			case 'm':
				values.add(readString(in, FrameHeader.MAGIC_WORD.length()));
				break;
			case '1':
				values.add(in.readByte());
				break;
			case '2':
				values.add(read(in, 2).getShort());
				break;
			case '4':
				values.add(read(in, 4).getInt());
				break;
			case 'd':
				values.add(read(in, 8).getDouble());
				break;
			case 's':
				values.add(readString(in, read(in, 4).getInt()));
				break;
			default:
				throw new IllegalArgumentException("unknown format letter in " + format);
			}
		}
		return values;
	}

	public static short calculateCRC(byte[] frame, boolean log) {
		int crc = 0xFFFF;
		for (int i = 0; i < frame.length; i++) {
			if (i == CRC_OFFSET || i == CRC_OFFSET + 1) {
				continue;
			}
			crc ^= (frame[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		if (log) {
			AndroidUtils.log("crc of %s is 0x%04X", byteArrayToHexString(frame), crc);
		}
		return (short) crc;
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static String byteToHexString(byte b) {
		return String.format("0x%02X", b & 0xFF);
	}

	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(byteToHexString(bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * @param hexText bytes as "0x43 0x4E 0x43 ..."
	 */
	public static byte[] stringsToBytes(String hexText) {
		String[] parts = hexText.trim().split("\\s+");
		byte[] bytes = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			bytes[i] = (byte) Integer.decode(parts[i]).intValue();
		}
		return bytes;
	}

	private static ByteBuffer littleEndian(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer read(DataInputStream in, int size) throws IOException {
		byte[] bytes = new byte[size];
		in.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static String readString(DataInputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, SyncMachine.ENCODING);
	}
}
