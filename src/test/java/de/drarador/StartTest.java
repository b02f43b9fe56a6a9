/*
 * Checks the first launch: agreeing to the terms leaves the main screen open with the ten-line
 * sample program listed and square.nc and holes.nc written, while disagreeing finishes the
 * activity.
 */
package de.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import de.drarador.core.AndroidUtils;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsTermsThenTheSampleProgram() {
		startMain(true);
		assertFalse(main.isFinishing());
		ListView list = main.findViewById(R.id.list_view);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("N1 G55 X10", row(0));
		assertTrue(new File(AndroidUtils.getFilePath("square.nc", main)).isFile());
		assertTrue(new File(AndroidUtils.getFilePath("holes.nc", main)).isFile());
	}

	@Test
	public void disagreeingClosesTheApp() {
		startMain(false);
		assertTrue(main.isFinishing());
	}
}
