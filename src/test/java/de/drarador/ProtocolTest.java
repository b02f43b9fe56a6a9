/*
 * Tests the frame byte format through the frames built on TcpUtils. A sample request is parsed and
 * its CRC checked, and a status response is written and read back field by field. A changed byte
 * is then shown to no longer match the CRC. Each frame is read from a PushbackInputStream around
 * its bytes.
 */
package de.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.drarador.sync.Frame;
import de.drarador.sync.RequestNewVersion;
import de.drarador.sync.ResponseSetStatus;
import de.drarador.sync.TcpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.PushbackInputStream;

/** TcpUtils through the frames that use it */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	private static PushbackInputStream stream(byte[] bytes) {
		return new PushbackInputStream(new ByteArrayInputStream(bytes));
	}

	/** as the frames that the app sends prepare themselves */
	private static void prepare(ResponseSetStatus status, int srcId) {
		// The header gets its type, body length and source id before the CRC is computed, because
		// the CRC covers the header bytes; the CRC itself is computed last, over the finished
		// frame.
		status.mHeader.prepareToSend(Frame.TYPE_UPDATE_STATUS_RESPONSE, status.getBodyLength(), srcId);
		status.mHeader.crc = TcpUtils.calculateCRC(status.getBytes(), false);
	}

	@Test
	public void readsTheSampleRequestAndItsCrc() throws Exception {
		// Read little-endian, bytes 3 to 6 give length 7, byte 7 gives code 2, and bytes 8 to 11
		// give request id 0xC9 = 201. Bytes 12 and 13 give the CRC 0x3DA7.
		byte[] bytes = TcpUtils.stringsToBytes("0x43 0x4E 0x43 0x07 0x00 0x00 0x00 0x02 0xC9 0x00 0x00 0x00 0xA7 0x3D");
		RequestNewVersion request = new RequestNewVersion();
		request.initFromStream(stream(bytes));
		assertEquals("CNC", request.mHeader.magic_word);
		assertEquals(7, request.mHeader.length);
		assertEquals(2, request.mHeader.code);
		assertEquals(201, request.mHeader.req_id);
		assertEquals((short) 0x3DA7, request.mHeader.crc);
		assertEquals(request.mHeader.crc, TcpUtils.calculateCRC(request.getBytes(), false));
		assertEquals("0x43 0x4E 0x43 0x07", TcpUtils.byteArrayToHexString(bytes).substring(0, 19));
	}

	@Test
	public void statusWrittenAndReadBackKeepsEveryField() throws Exception {
		ResponseSetStatus status = new ResponseSetStatus();
		status.currentX = 1.5;
		status.currentY = -20.25;
		status.currentZ = 3;
		status.mode = ResponseSetStatus.MODE_PROGRAM_PAUSED;
		// A non-ASCII letter, a null tool and a progress above 127 test the string encoding, null
		// written as empty, and the byte's sign.
		status.currLine = "G01 X1.5 Ü";
		status.currTool = null;
		status.currFileName = "a.nc";
		status.progress = (byte) 200;
		status.secondsLeft = 70000;
		status.modeDescription = "Paused";
		prepare(status, 77);
		byte[] bytes = status.getBytes();

		// Byte 7 holds the frame type, which picks the class to read into.
		ResponseSetStatus read = (ResponseSetStatus) Frame.instantiateForType(bytes[7]);
		read.initFromStream(stream(bytes));
		// The header's length counts the bytes that follow its first seven.
		assertEquals(bytes.length - 7, read.mHeader.length);
		assertEquals(77, read.mHeader.src_id);
		assertEquals(status.mHeader.req_id, read.mHeader.req_id);
		assertEquals(status.mHeader.crc, read.mHeader.crc);
		assertEquals(1.5, read.currentX, 0);
		assertEquals(-20.25, read.currentY, 0);
		assertEquals(3, read.currentZ, 0);
		assertEquals(ResponseSetStatus.MODE_PROGRAM_PAUSED, read.mode);
		assertEquals("G01 X1.5 Ü", read.currLine);
		assertEquals("", read.currTool);
		assertEquals("a.nc", read.currFileName);
		// progress is a signed byte, so 200 comes back as -56 and is masked before comparing.
		assertEquals(200, read.progress & 0xFF);
		assertEquals(70000, read.secondsLeft);
		assertEquals("Paused", read.modeDescription);
	}

	@Test
	public void aChangedFrameNoLongerMatchesItsCrc() throws Exception {
		ResponseSetStatus status = new ResponseSetStatus();
		prepare(status, 1);
		byte[] bytes = status.getBytes();
		// Flipping one bit outside the two CRC bytes must change the calculated CRC.
		bytes[20] ^= 1;
		ResponseSetStatus read = new ResponseSetStatus();
		read.initFromStream(stream(bytes));
		assertNotEquals(read.mHeader.crc, TcpUtils.calculateCRC(read.getBytes(), false));
	}
}
