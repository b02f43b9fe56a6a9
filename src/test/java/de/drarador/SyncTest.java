/*
 * Runs the sync features against a CncMachine that serves the app's frame protocol on a loopback
 * port, or, in one test, against a bare ServerSocket acting as the device. Each test enters the
 * address with enterAddress, acts on the main screen, the send dialog or SyncActivity, and then
 * uses waitFor until the background connection has changed the machine's public fields, the latest
 * toast or the views.
 */
package de.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cncmachine.CncMachine;

import de.drarador.core.App;
import de.drarador.dialogs.DialogSyncAddress;
import de.drarador.models.Program;
import de.drarador.sync.DialogMessageBox;
import de.drarador.sync.Frame;
import de.drarador.sync.RequestHello;
import de.drarador.sync.ResponseHello;
import de.drarador.sync.SyncMachine;
import de.drarador.sync.TcpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** jobs 12 and 13 against the machine stand-in on loopback */
public class SyncTest extends AppTestCase {
	CncMachine machine;

	@Before
	public void startMachine() throws Exception {
		// Port 0 lets the system pick a free port, read back with getPort; run blocks in accept,
		// so it needs its own thread.
		machine = new CncMachine(0);
		new Thread(machine).start();
	}

	@After
	public void stopMachine() throws Exception {
		((App) main.getApplication()).getSyncMachine().disconnect(0, true);
		machine.close();
	}

	@Test
	public void sendsTheProgramToTheMachine() throws Exception {
		startMain(true);
		enterAddress("127.0.0.1", machine.getPort());
		main.findViewById(R.id.btn_topbar_sync).performClick();
		main.mDialogSendCommands.findViewById(R.id.btn_execute).performClick();
		waitFor(() -> "Commands sent".equals(ShadowToast.getTextOfLatestToast()));
		// The machine keeps the received program split at line breaks, so its lines equal the
		// app's commands split at "\r\n"; the dialog field is null once sending succeeded.
		assertEquals(Arrays.asList(Program.mProgram.getCommandsAsString().split("\r\n")), machine.lines);
		assertEquals(null, main.mDialogSendCommands);
	}

	@Test
	public void noConnectionIsShownInTheSendDialog() throws Exception {
		startMain(true);
		int closedPort = machine.getPort();
		// With the machine closed, nothing listens on the port, so the connect fails; the dialog
		// shows the no-connection text and leaves execute enabled.
		machine.close();
		enterAddress("127.0.0.1", closedPort);
		main.findViewById(R.id.btn_topbar_sync).performClick();
		Dialog dialog = main.mDialogSendCommands;
		dialog.findViewById(R.id.btn_execute).performClick();
		TextView error = dialog.findViewById(R.id.txt_error_message);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.error_no_connection), error.getText().toString());
		assertTrue(dialog.findViewById(R.id.btn_execute).isEnabled());
	}

	@Test
	public void missingAddressOpensTheAddressDialog() {
		startMain(true);
		main.findViewById(R.id.btn_topbar_sync).performClick();
		// Without a stored address the sync button only toasts and asks for the settings activity,
		// which is started here by hand so its dialog can be checked.
		assertEquals(main.getString(R.string.alert_error_tcp_address_null), ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(main).getNextStartedActivity();
		SettingsActivity_ activity = start(SettingsActivity_.class, settings);
		dialog(activity);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogSyncAddress);
	}

	@Test
	public void remoteControlJogsAndAnswersTheMachine() throws Exception {
		startMain(true);
		enterAddress("127.0.0.1", machine.getPort());
		main.findViewById(R.id.btn_open_sync).performClick();
		mainController.pause();
		SyncActivity_ sync = start(SyncActivity_.class, shadowOf(main).getNextStartedActivity());
		sync.findViewById(R.id.btn_connect).performClick();
		TextView status = sync.findViewById(R.id.txt_communication_status);
		waitFor(() -> status.getText().toString().equals("Idle"));
		assertEquals("X 0.00, Y 0.00, Z 0.00", ((TextView) sync.findViewById(R.id.txt_position)).getText().toString());

		// an arrow outside manual mode: the machine refuses it
		View right = sync.findViewById(R.id.btn_arrow_right);
		// A press sends a jog with state 1; outside manual mode the machine answers with an
		// argument error, shown as the wrong-argument toast.
		touch(right, MotionEvent.ACTION_DOWN);
		waitFor(() -> main.getString(R.string.alert_error_wrong_argument).equals(ShadowToast.getTextOfLatestToast()));
		touch(right, MotionEvent.ACTION_UP);

		// the first function button as the machine labels it switches manual mode on
		Button manual = firstFunctionButton(sync);
		assertEquals("Manual", manual.getText().toString());
		manual.performClick();
		waitFor(() -> status.getText().toString().equals("Manual"));

		ListView speeds = sync.findViewById(R.id.listview_speeds);
		assertEquals(3, speeds.getAdapter().getCount());
		// Item 2 is the 10 mm speed, a step of 10 per status poll, so reaching X 20 takes at least
		// two polls while the arrow is held.
		shadowOf(speeds).performItemClick(2);
		touch(right, MotionEvent.ACTION_DOWN);
		waitFor(() -> machine.position[0] >= 20);
		touch(right, MotionEvent.ACTION_UP);
		// Letting go sends state 0, which clears jogDirection; x then stays fixed and the shown
		// position has to catch up to it.
		waitFor(() -> machine.jogDirection == 0);
		double x = machine.position[0];
		waitFor(() -> ((TextView) sync.findViewById(R.id.txt_position)).getText().toString()
				.startsWith(String.format("X %.2f", x)));

		// a program that stops at M00: the machine asks, the answer lets it go on
		sync.findViewById(R.id.btn_esc).performClick();
		waitFor(() -> machine.mode == CncMachine.MODE_IDLE);
		// The machine runs one line per status poll: G00 X5 sets x to 5, then M00 holds the
		// program and sends a message box request.
		Program.mProgram.reset();
		for (String line : new String[] { "G00 X5", "M00", "G01 X7" }) {
			Program.mProgram.add(Program.parse(line));
		}
		sync.actionSendCommands();
		waitFor(() -> sync.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogMessageBox);
		Dialog box = dialog(sync);
		Button pause = sync.findViewById(R.id.btn_pause);
		pause.performClick();
		// Pause and resume only switch the machine between running and paused; while its question
		// is open it runs no further line.
		waitFor(() -> pause.getText().toString().equals("Resume") && status.getText().toString().equals("Paused"));
		pause.performClick();
		waitFor(() -> machine.mode == CncMachine.MODE_RUNNING && pause.getText().toString().equals("Pause"));
		assertEquals("M00", ((TextView) box.findViewById(R.id.title_topbar)).getText().toString());
		// The first button continues past M00: the next polls run G01 X7 and then find the
		// program's end, so the machine turns idle with x at 7.
		box.findViewById(R.id.btn_dialog_0).performClick();
		waitFor(() -> machine.mode == CncMachine.MODE_IDLE);
		assertEquals(7.0, machine.position[0], 0.0);
	}

	@Test
	public void reconnectingAndADroppedMoveLeaveTheControlsWorking() throws Exception {
		startMain(true);
		enterAddress("127.0.0.1", machine.getPort());
		SyncActivity_ sync = start(SyncActivity_.class, SyncActivity_.intent(main).get());
		SyncMachine m = ((App) main.getApplication()).getSyncMachine();
		TextView status = sync.findViewById(R.id.txt_communication_status);
		sync.findViewById(R.id.btn_connect).performClick();
		waitFor(() -> m.mResponseStatus != null);

		// connect again while connected: the new connection runs the machine
		sync.findViewById(R.id.btn_connect).performClick();
		// Waiting for a fresh status and the function request shows that the second connection has
		// taken over.
		waitFor(() -> m.mResponseStatus != null && m.mRequestSetFunction != null);
		firstFunctionButton(sync).performClick();
		waitFor(() -> status.getText().toString().equals("Manual"));

		// the arrow is let go after the connection ended during its move
		View right = sync.findViewById(R.id.btn_arrow_right);
		touch(right, MotionEvent.ACTION_DOWN);
		// Direction 5 is the right arrow in the machine's direction table.
		waitFor(() -> machine.jogDirection == 5);
		sync.findViewById(R.id.btn_disconnect).performClick();
		// The arrow is released while disconnected; the machine clears jogDirection on each new
		// connection but keeps manual mode, so a new press after reconnecting jogs again.
		touch(right, MotionEvent.ACTION_UP);
		sync.findViewById(R.id.btn_connect).performClick();
		waitFor(() -> m.mResponseStatus != null);
		touch(right, MotionEvent.ACTION_DOWN);
		waitFor(() -> machine.jogDirection == 5);
	}

	@Test
	public void unknownFrameFromTheDeviceIsSkipped() throws Exception {
		try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			startMain(true);
			enterAddress("127.0.0.1", device.getLocalPort());
			((App) main.getApplication()).getSyncMachine().connect();
			try (Socket socket = device.accept()) {
				// The timeout makes reading the answer fail after five seconds instead of blocking
				// the test.
				socket.setSoTimeout(5000);
				RequestHello unknown = new RequestHello();
				unknown.mHeader.prepareToSend((byte) 0x30, 4, 0);
				RequestHello hello = new RequestHello();
				hello.mHeader.prepareToSend(Frame.TYPE_HELLO, 0, 0);
				// The unknown-type frame, four loose bytes and a hello go out in one write; the
				// app has to pass over the first two to answer the hello.
				byte[] frames = TcpUtils.concat(TcpUtils.concat(unknown.getBytes(), new byte[] { 1, 2, 3, 4 }), hello.getBytes());
				socket.getOutputStream().write(frames);
				// the hello after the unknown frame is answered
				ResponseHello answer = new ResponseHello();
				answer.initFromStream(new PushbackInputStream(socket.getInputStream()));
				assertEquals(Frame.TYPE_HELLO_RESPONSE, answer.mHeader.code);
			}
		}
	}

	/** the first of the function buttons as the machine labels them */
	private static Button firstFunctionButton(SyncActivity_ sync) {
		// The function buttons sit in the first inner LinearLayout of wrapper_buttons_outer.
		return (Button) ((LinearLayout) ((LinearLayout) sync.findViewById(R.id.wrapper_buttons_outer)).getChildAt(0)).getChildAt(0);
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}
}
