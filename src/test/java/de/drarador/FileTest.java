/*
 * Robolectric tests of the main screen's file functions: saving the program under a typed name,
 * opening a listed file, deleting one after a confirm, and resetting the program. The first save
 * fails while external storage is not mounted, so the tests then mount it through the shadow
 * environment. The tests expect holes.nc and square.nc to be listed already.
 */
package de.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.drarador.core.AndroidUtils;
import de.drarador.core.Prefs;
import de.drarador.models.Program;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** jobs 8 to 10: save, open, delete files and reset the program */
public class FileTest extends AppTestCase {

	/**
	 * Returns the adapter position of the file with this name, or fails the test if it is not
	 * listed.
	 */
	private int fileRow(ListView files, String name) {
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (((File) files.getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void savesUnderANameWithItsExtension() throws Exception {
		startMain(true);
		main.findViewById(R.id.btn_topbar_save).performClick();
		// While storage is not mounted, save only shows the no-memory toast.
		assertEquals(main.getString(R.string.alert_no_external_memory), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.btn_topbar_save).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.wrapper_file_save_ref).getVisibility());
		View save = main.findViewById(R.id.btn_file_save_confirm);
		EditText name = main.findViewById(R.id.edit_file_name);
		// Save is enabled only for an acceptable name: an empty name and one with slashes are
		// refused, while "part" is accepted.
		assertFalse(save.isEnabled());
		name.setText("no/such/folder");
		assertFalse(save.isEnabled());
		name.setText("part");
		assertTrue(save.isEnabled());
		save.performClick();

		// The .nc extension is added to the typed name. The file holds one line per command, and
		// its first line is the command without the N number that the list row shows.
		File file = new File(AndroidUtils.getFilePath("part.nc", main));
		assertEquals(Program.mProgram.size(), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).size());
		assertEquals("G55 X10", Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).get(0));
		// The saved name becomes both the remembered last program name and the title.
		assertEquals("part.nc", Prefs.getLastProgramName());
		assertEquals("part.nc", ((TextView) main.findViewById(R.id.title_topbar)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.wrapper_commands_ref).getVisibility());
	}

	@Test
	public void opensAndDeletesFiles() {
		startMain(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(main).clickMenuItem(R.id.action_open_file);
		assertEquals(View.VISIBLE, main.findViewById(R.id.wrapper_file_open_ref).getVisibility());
		ListView files = main.findViewById(R.id.list_view_file_open);
		assertFalse(main.findViewById(R.id.btn_file_open_confirm).isEnabled());

		shadowOf(files).performItemClick(fileRow(files, "holes.nc"));
		main.findViewById(R.id.btn_file_open_confirm).performClick();
		// The opened file replaces the program, and its name is kept in the program and in the
		// preferences.
		assertEquals("(two drilled holes)", row(0));
		assertEquals("N1 T2", row(1));
		assertEquals("holes.nc", Program.mProgram.mFileName);
		assertEquals("holes.nc", Prefs.getLastProgramName());

		// Reopens the file panel. Selecting square.nc shows the delete button, and the file stays
		// on disk until the confirm.
		main.findViewById(R.id.btn_topbar_file).performClick();
		shadowOf(files).performItemClick(fileRow(files, "square.nc"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_topbar_file_delete).getVisibility());
		main.findViewById(R.id.btn_topbar_file_delete).performClick();
		assertTrue(new File(AndroidUtils.getFilePath("square.nc", main)).exists());
		confirm();
		assertFalse(new File(AndroidUtils.getFilePath("square.nc", main)).exists());
		// Once the file is deleted, nothing is selected, so open is disabled again.
		assertFalse(main.findViewById(R.id.btn_file_open_confirm).isEnabled());
	}

	@Test
	public void resetEmptiesTheProgram() {
		startMain(true);
		shadowOf(main).clickMenuItem(R.id.action_reset_program);
		// Reset leaves an empty list and no file name, and it hides the sync button.
		assertEquals(0, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
		assertNull(Program.mProgram.mFileName);
		assertEquals(View.GONE, main.findViewById(R.id.btn_topbar_sync).getVisibility());
	}
}
