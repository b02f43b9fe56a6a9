/*
 * Unit tests of the machine model and the command parser, run on Robolectric without GL. Each test
 * starts from freshly initialised performers and a reset machine. A position vector marks any axis
 * that is not given with negative infinity and is turned into a machine position in place, taking
 * the shift, absolute or relative mode and inch mode into account.
 */
package de.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.math.Vector3;

import de.drarador.models.Command;
import de.drarador.models.Machine;
import de.drarador.models.Performer;
import de.drarador.models.PerformerAny;
import de.drarador.models.PerformerComment;
import de.drarador.models.PerformerG54Family;
import de.drarador.models.PerformerTFamily;
import de.drarador.models.Program;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the rules the 3D view rests on that run without GL */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	/**
	 * Marks an axis with no value, as the parser leaves a missing or unfinished number.
	 */
	static final float NONE = Float.NEGATIVE_INFINITY;
	Machine machine;
	Context context;

	@Before
	public void setUp() {
		Performer.initPerformers();
		machine = new Machine();
		machine.reset();
		context = RuntimeEnvironment.getApplication();
	}

	private static void assertVector(float x, float y, float z, Vector3 v) {
		assertEquals(x, v.x, 1e-4);
		assertEquals(y, v.y, 1e-4);
		assertEquals(z, v.z, 1e-4);
	}

	@Test
	public void linePositions() {
		Vector3 start = new Vector3(4, 4, 4);
		machine.setShift(new Vector3(1, 2, 3));

		// Absolute mode adds the shift to each given axis (10+1, 5+3). The missing Y comes out as
		// 6, the start's 4 plus the shift's 2, giving (11, 6, 8).
		machine.isAbsolute = true;
		Vector3 v = new Vector3(10, NONE, 5);
		machine.buildPositionVectorForLine(v, start, false);
		assertVector(11, 6, 8, v);

		// Relative mode adds the values to the start (4+1, 4, 4-2) and applies no shift.
		machine.isAbsolute = false;
		v = new Vector3(1, NONE, -2);
		machine.buildPositionVectorForLine(v, start, false);
		assertVector(5, 4, 2, v);

		// With the last argument true, the same input is worked out as in absolute mode despite
		// the relative setting: (1+1, 4+2, -2+3) = (2, 6, 1).
		v = new Vector3(1, NONE, -2);
		machine.buildPositionVectorForLine(v, start, true);
		assertVector(2, 6, 1, v);

		// In inches one unit is 25.4 mm, so a relative X of 1 moves from 4 to 29.4.
		machine.isMilimeters = false;
		v = new Vector3(1, NONE, 0);
		machine.buildPositionVectorForLine(v, start, false);
		assertVector(4 + 25.4f, 4, 4, v);
	}

	@Test
	public void arcCentres() {
		Vector3 start = new Vector3(10, 10, 2);
		// A relative centre adds its offsets to the start (10+3, 10+4), and the missing Z takes
		// the start's 2.
		machine.setIsRelativeForCircle(true);
		Vector3 centre = new Vector3(3, 4, NONE);
		machine.buildPositionVectorForCircle(centre, start, false);
		assertVector(13, 14, 2, centre);

		// An absolute centre adds the shift (3+1, 4+1), and Z again comes out as the start's 2.
		machine.setIsRelativeForCircle(false);
		machine.setShift(new Vector3(1, 1, 0));
		centre = new Vector3(3, 4, NONE);
		machine.buildPositionVectorForCircle(centre, start, false);
		assertVector(4, 5, 2, centre);
	}

	@Test
	public void workOffsetShiftsLaterPositions() {
		// G55 with X10 Y-5 sets the shift, so an absolute X1 Y1 Z1 from the reset position becomes
		// (11, -4, 1).
		Command g55 = Program.parse("G55 X10 Y-5");
		assertTrue(g55.recompile(machine, context));
		machine.isAbsolute = true;
		Vector3 v = new Vector3(1, 1, 1);
		machine.buildPositionVectorForLine(v, machine.getCurrentPos(), false);
		assertVector(11, -4, 1, v);

		// An offset given in inches is converted, so G54 X1 makes the shift 25.4; G53 then clears
		// it.
		machine.isMilimeters = false;
		assertTrue(Program.parse("G54 X1").recompile(machine, context));
		assertVector(25.4f, 0, 0, machine.vShift);
		assertTrue(Program.parse("G53").recompile(machine, context));
		assertVector(0, 0, 0, machine.vShift);
	}

	@Test
	public void parsesEachFamily() {
		// Parentheses mark a comment. It is stored without them and written back with them.
		Command comment = Program.parse("(drill the holes)");
		assertTrue(comment.mPerformer instanceof PerformerComment);
		assertEquals("drill the holes", comment.comment);
		assertEquals("(drill the holes)", comment.asString());

		// Code and letters are upper-cased, and arguments sit in X, Y, Z order with NONE where one
		// is missing. When written, 1.5 gets six decimals while -2 stays whole.
		Command line = Program.parse("g01 x1.5 Y-2");
		assertEquals("G01", line.mPerformer.code);
		assertEquals(1.5f, line.args[0], 0);
		assertEquals(-2f, line.args[1], 0);
		assertEquals(NONE, line.args[2], 0);
		assertEquals("G01 X1.500000 Y-2", line.asString());

		Command offset = Program.parse("G57");
		assertTrue(offset.mPerformer instanceof PerformerG54Family);
		assertEquals(57, offset.mPerformer.codeNumber);

		Command tool = Program.parse("T12");
		assertTrue(tool.mPerformer instanceof PerformerTFamily);
		assertEquals("T12", tool.asString());

		assertEquals("M30", Program.parse("M30").mPerformer.code);
		// G87 with its full set of letters still parses to its own code.
		assertEquals("G87", Program.parse("G87 X10 Y20 Z-10 R5 K2 D2 F2 E2 H4").mPerformer.code);

		// An unknown code falls back to PerformerAny: it is kept as typed, marked unrecognised,
		// and is invalid.
		Command unknown = Program.parse("FOO 1");
		assertTrue(unknown.mPerformer instanceof PerformerAny);
		assertFalse(unknown.isRecognized());
		assertEquals("FOO 1", unknown.asString());
		assertFalse(unknown.isValid(context));
	}

	@Test
	public void validation() {
		assertTrue(Program.parse("G01 X1").isValid(context));
		assertTrue(Program.parse("G87 Z-10 R5 K2 D2 F2 E2 H4").isValid(context));

		// A dwell without its H parameter is invalid and reports that single missing parameter.
		Command dwell = Program.parse("G04");
		assertFalse(dwell.isValid(context));
		assertEquals("brak parametru \"H\"", dwell.getErrors());

		// G87 without K, D, F, E and H gives one error for each, five in all.
		Command g87 = Program.parse("G87 X1 Y1 Z-10 R5");
		assertFalse(g87.isValid(context));
		assertEquals(5, g87.errors.size());

		// Unfinished numbers such as "-" and "." are read as absent. A command with no performer
		// is invalid.
		Command typing = Program.parse("G01 X- Y.");
		assertEquals(NONE, typing.args[0], 0);
		assertEquals(NONE, typing.args[1], 0);
		assertFalse(new Command((Performer) null).isValid(context));

		// These are the tool-number bounds checked here: 0 and 100 are refused, while 99 is
		// accepted.
		assertFalse(Program.parse("T0").isValid(context));
		assertEquals(context.getString(R.string.error_wrong_tool_number), Program.parse("T100").mPerformer.validate("T100", context).get(0));
		assertTrue(Program.parse("T99").isValid(context));

		// An empty comment is invalid, and its message is formatted with "()".
		Command empty = new Command(new PerformerComment());
		empty.comment = "";
		assertFalse(empty.isValid(context));
		assertEquals(String.format(context.getString(R.string.error_comment_empty), "()"), empty.getErrors());
	}
}
