/*
 * Robolectric tests of the main screen's command list: selecting and clearing rows, adding,
 * editing, deleting and reordering commands, and the zoom bar. Each test starts the app through an
 * accepted terms screen and drives the views by clicks. It then checks both the rows as shown and
 * the shared Program.mProgram. Changes made on other screens, or straight on the program, are
 * checked after resumeMain, which brings the main screen back.
 */
package de.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import de.drarador.models.Performer;
import de.drarador.models.PerformerTFamily;
import de.drarador.models.Program;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** jobs 3 to 7: the command list and its editing */
public class EditTest extends AppTestCase {

	private ListView list() {
		return main.findViewById(R.id.list_view);
	}

	private void select(int position) {
		shadowOf(list()).performItemClick(position);
	}


	/**
	 * Clicks the button on the main screen, then starts the command screen from the intent that
	 * click fired, as the system would.
	 */
	private NewCommandActivity_ openCommandScreen(int button) {
		main.findViewById(button).performClick();
		return start(NewCommandActivity_.class, shadowOf(main).getNextStartedActivity());
	}

	private static EditText parameter(NewCommandActivity_ screen, int i) {
		LinearLayout params = screen.findViewById(R.id.wrapper_parameters);
		return params.getChildAt(i).findViewById(R.id.edit_value);
	}

	/**
	 * Opens the code picker and clicks the row of the first registered performer of the given
	 * type; the picker's rows are taken to follow the order of Performer.mPerformers. If no
	 * performer matches, nothing is clicked.
	 */
	private static void pickCode(NewCommandActivity_ screen, Class<? extends Performer> type) {
		screen.findViewById(R.id.btn_select_code).performClick();
		ListView codes = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_select_code);
		for (int i = 0; i < Performer.mPerformers.size(); i++) {
			if (type.isInstance(Performer.mPerformers.get(i))) {
				shadowOf(codes).performItemClick(i);
				return;
			}
		}
	}

	@Test
	public void selectingRowsAndTheirNumbers() {
		startMain(true);
		LinearLayout edit = main.findViewById(R.id.btn_edit);
		assertFalse(edit.isEnabled());
		select(1);
		assertTrue(edit.isEnabled());
		assertTrue(main.findViewById(R.id.btn_delete).isEnabled());
		TextView selected = list().getAdapter().getView(1, null, list()).findViewById(R.id.txt_command);
		assertEquals(0xFFFAD17F, ((ColorDrawable) selected.getBackground()).getColor());
		// getChildAt counts only visible rows, so the position is shifted by the first visible
		// one. The text's parent is the row layout whose drawable state must carry state_checked.
		View checkedRow = (View) list().getChildAt(1 - list().getFirstVisiblePosition()).findViewById(R.id.txt_command).getParent();
		assertTrue(Arrays.stream(checkedRow.getDrawableState()).anyMatch(state -> state == android.R.attr.state_checked));
		// A second click on the selected row clears the selection: edit is disabled and -1 is
		// stored as the selected position.
		select(1);
		assertFalse(edit.isEnabled());
		assertEquals(-1, Program.mProgram.selectedItemPosition);

		// The number step is set to 10, so the numbered rows read N10, N20, N30. The comment row
		// gets no number, and the unrecognised command is marked with (*).
		Dialog stepSize = openSetting(3);
		type(stepSize, R.id.edit_number, "10");
		stepSize.findViewById(R.id.btn_confirm).performClick();
		Program.mProgram.add(Program.parse("(comment)"), 1);
		Program.mProgram.add(Program.parse("FOO 1"), 2);
		resumeMain();
		assertEquals("N10 G55 X10", row(0));
		assertEquals("(comment)", row(1));
		assertEquals("(*)N20 FOO 1", row(2));
		assertEquals("N30 G00 X10 Z5", row(3));
	}

	@Test
	public void addsAfterTheSelectionOrRefusesAnInvalidCommand() {
		startMain(true);
		select(0);
		NewCommandActivity_ screen = openCommandScreen(R.id.btn_add);
		// Picking another code clears the typed parameters, so the 7 is gone.
		pickCode(screen, Performer.mPerformers.get(1).getClass());
		parameter(screen, 0).setText("7");
		pickCode(screen, Performer.mPerformers.get(2).getClass());
		assertEquals("", parameter(screen, 0).getText().toString());
		parameter(screen, 0).setText("12");
		parameter(screen, 1).setText("-3.5");
		screen.findViewById(R.id.btn_save).performClick();
		// A valid command closes the screen. It goes in after the selected row 0, so it lands at
		// position 1 as N2 and becomes the selection, and the sample program grows from 10 to 11
		// commands.
		assertTrue(screen.isFinishing());
		resumeMain();
		assertEquals(11, Program.mProgram.size());
		assertEquals("N2 G01 X12 Y-3.500000", row(1));
		assertEquals(1, Program.mProgram.selectedItemPosition);

		screen = openCommandScreen(R.id.btn_add);
		// Tool number 0 is refused: a toast shows the error, the screen stays open and the program
		// keeps its 11 commands.
		pickCode(screen, PerformerTFamily.class);
		parameter(screen, 0).setText("0");
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals(main.getString(R.string.error_wrong_tool_number), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(11, Program.mProgram.size());
	}

	@Test
	public void editsTheSelectedCommand() {
		startMain(true);
		// With no row selected, edit only shows a toast and opens nothing.
		main.findViewById(R.id.btn_edit).performClick();
		assertEquals(main.getString(R.string.alert_select_command), ShadowToast.getTextOfLatestToast());

		select(1);
		NewCommandActivity_ screen = openCommandScreen(R.id.btn_edit);
		// The edit screen is filled from the selected command, whose first parameter is 10.
		assertEquals("10", parameter(screen, 0).getText().toString());
		parameter(screen, 0).setText("20");
		screen.findViewById(R.id.btn_save).performClick();
		resumeMain();
		assertEquals("N2 G00 X20 Z5", row(1));
		assertEquals(10, Program.mProgram.size());
	}

	@Test
	public void deletesAfterConfirmation() {
		startMain(true);
		main.findViewById(R.id.btn_delete).performClick();
		assertEquals(main.getString(R.string.alert_select_command), ShadowToast.getTextOfLatestToast());

		select(0);
		main.findViewById(R.id.btn_delete).performClick();
		assertEquals(10, Program.mProgram.size());
		// Deleting waits for the confirm dialog's Yes; until then the program still holds 10
		// commands.
		confirm();
		assertEquals(9, Program.mProgram.size());
		assertEquals("N1 G00 X10 Z5", row(0));
	}

	@Test
	public void reorderingKeepsTheSelectionOnTheMovedRow() {
		startMain(true);
		select(0);
		// The drop listener is read from the list's private field, so a drag can be ended without
		// touch events. Moving row 0 to 3 renumbers the rows, and the selection follows the moved
		// command.
		DragSortListView.DropListener drop = ReflectionHelpers.getField(list(), "mDropListener");
		drop.drop(0, 3);
		assertEquals("N4 G55 X10", row(3));
		assertEquals("N1 G00 X10 Z5", row(0));
		assertEquals(3, Program.mProgram.selectedItemPosition);
	}

	@Test
	public void zoomBarFollowsTheCamera() {
		startMain(true);
		// A zoom of 0.25 puts the bar at 150 of its 200 steps.
		main.zoomChanged(0.25f);
		de.drarador.core.VerticalSeekBar zoom = main.findViewById(R.id.seek_zoom);
		assertEquals(200, zoom.getMax());
		assertEquals(150, zoom.getProgress());
	}
}
