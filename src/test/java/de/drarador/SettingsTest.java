/*
 * Drives each settings dialog through its widgets and checks what it stores in Prefs, the toast or
 * error text it shows, and, after resumeMain, the values Program.mProgram and its machine take on.
 * The helpers enter and pickColour fill in and confirm numeric and colour dialogs, and every test
 * opens the main screen first with startMain(true).
 */
package de.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import de.drarador.core.Prefs;
import de.drarador.dialogs.DialogMaxLines;
import de.drarador.models.Program;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** job 11: each settings dialog stores its value and the main screen applies it on resume */
public class SettingsTest extends AppTestCase {

	/**
	 * One value goes to edit_number; any other count fills edit_x, edit_y and edit_z in order, so
	 * two values leave z as it was and more than three run past the end of ids.
	 */
	private void enter(int row, String... values) {
		Dialog dialog = openSetting(row);
		int[] ids = values.length == 1 ? new int[] { R.id.edit_number } : new int[] { R.id.edit_x, R.id.edit_y, R.id.edit_z };
		for (int i = 0; i < values.length; i++) {
			type(dialog, ids[i], values[i]);
		}
		dialog.findViewById(R.id.btn_confirm).performClick();
	}


	/**
	 * Typing only changes the picker's pending colour; clicking the new-colour panel is what
	 * passes it on.
	 */
	private void pickColour(Dialog picker, String hex) {
		type(picker, R.id.hex_val, hex);
		picker.findViewById(R.id.new_color_panel).performClick();
	}

	@Test
	public void sizesAndZeroPoint() {
		startMain(true);
		// The asserted vectors show z as 0 for both sizes, whether -20 or the unparsable "abc" was
		// typed, while the zero point keeps its -3.
		enter(6, "300", "500", "-20");
		enter(7, "50", "60", "abc");
		enter(8, "1.5", "2", "-3");
		resumeMain();
		assertEquals(new Vector3(300, 500, 0), Program.mProgram.machine.vTableSize);
		assertEquals(new Vector3(50, 60, 0), Program.mProgram.machine.vMaterialSize);
		assertEquals(new Vector3(1.5f, 2, -3), Program.mProgram.machine.vZeroPoint);
	}

	@Test
	public void requestedDialogOpens() {
		startMain(true);
		Intent intent = SettingsActivity_.intent(main).get().putExtra("showDialog", 2);
		SettingsActivity_ settings = start(SettingsActivity_.class, intent);
		dialog(settings);
		assertTrue(settings.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogMaxLines);
	}

	@Test
	public void maxLinesAreClamped() {
		startMain(true);
		// 5000 is too big, so the toast warns and 1000 is stored; 0 then warns as too small and
		// ends as a limit of 1 after resume.
		enter(1, "5000");
		assertEquals(main.getString(R.string.alert_command_count_too_big), ShadowToast.getTextOfLatestToast());
		assertEquals(1000, Prefs.getInt(Prefs.MAX_INSTRUCTIONS, 0));
		enter(1, "0");
		assertEquals(main.getString(R.string.alert_command_count_too_small), ShadowToast.getTextOfLatestToast());
		resumeMain();
		assertEquals(1, Program.mProgram.mMaxLines);
		assertEquals(1, Program.mProgram.size());
		// One line is already there, so with a limit of 1 the add button only toasts.
		main.findViewById(R.id.btn_add).performClick();
		assertEquals(main.getString(R.string.alert_command_limit_reached), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stepSizeAndArcCoordinates() {
		startMain(true);
		// 60 is refused with a toast and the stored step size is 1; the accepted 5 is applied on
		// resume, after which the second row reads as asserted.
		enter(3, "60");
		assertEquals(main.getString(R.string.aler_n_too_big), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Prefs.getInt(Prefs.STEP_SIZE, 0));
		enter(3, "5");
		// Each openSetting(4) opens the dialog anew; the absolute choice stores RELATIVE_COORDS
		// false, and choosing relative afterwards leaves isAbsoluteCircle false.
		openSetting(4).findViewById(R.id.wrapper_absolute).performClick();
		assertFalse(Prefs.getBoolean(Prefs.RELATIVE_COORDS, true));
		openSetting(4).findViewById(R.id.wrapper_relative).performClick();
		resumeMain();
		assertEquals("N10 G00 X10 Z5", row(1));
		assertFalse(Program.mProgram.machine.isAbsoluteCircle);
	}

	@Test
	public void badAddressIsNotStored() {
		startMain(true);
		Dialog dialog = openSetting(0);
		type(dialog, R.id.edit_address, "not an address");
		type(dialog, R.id.edit_port, "5000");
		// Confirming fails on the address alone, even though the port is a number: the error line
		// shows and no address is stored.
		dialog.findViewById(R.id.btn_confirm).performClick();
		TextView error = dialog.findViewById(R.id.txt_error_message);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("This is not proper internet address", error.getText().toString());
		assertEquals(null, Prefs.getAddress());
	}

	@Test
	public void toolAndG00Colours() {
		startMain(true);
		Dialog tools = openSetting(5);
		ListView list = tools.findViewById(R.id.list_view_select_tool);
		assertEquals(99, list.getAdapter().getCount());
		// Position 2 is the third tool, so its picker title carries 3 and its colour lands in
		// tool_color_3 and tools[2].
		shadowOf(list).performItemClick(2);
		// turning the device keeps the tool's colour picker
		settingsController.recreate();
		Dialog picker = dialog(settingsController.get());
		assertEquals(String.format(main.getString(R.string.settings_itemT_format), 3),
				((TextView) picker.findViewById(R.id.title_topbar)).getText().toString());
		pickColour(picker, "#00FF00");
		assertEquals("#00FF00", Prefs.getString("tool_color_3", null));

		Dialog g00 = openSetting(2);
		assertEquals(main.getString(R.string.settings_item_2), ((TextView) g00.findViewById(R.id.title_topbar)).getText().toString());
		// The hex is typed without '#', yet the stored G00 colour reads "#123456".
		pickColour(g00, "123456");
		assertEquals("#123456", Prefs.getColor(Prefs.COLOR_G00));
		resumeMain();
		assertEquals(Color.valueOf("00FF00"), Program.mProgram.machine.tools[2].color);
		assertEquals(Color.valueOf("123456"), Program.mProgram.machine.colorG00);
	}
}
