/*
 * Handles the T word of a G-code line. A pattern built from the shared positive-number template
 * with a leading "T" recognises it, and parse stores the number as the command's only argument.
 * validate accepts 1 to 99, commandToString writes the number back as "T<n>", and compileCommand
 * turns it into the machine's current tool index.
 */
package de.drarador.models;

import android.content.Context;

import de.drarador.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * T1..T99 - Tool select
 */
public class PerformerTFamily extends Performer {

	public PerformerTFamily() {
		desc                            = R.string.c_txx;
		argNames                        = new String[] { "num." };
		argHintIds                      = new int[] { R.string.param_t };
		preparePattern();
	}

	@Override
	public void preparePattern() {
		String patt = String.format(decimalNumberPositive, "T");
		patternCode = Pattern.compile(patt);
	}

	@Override
	public String getFullName(Context ctx) {
		return ctx.getString(R.string.c_txx_full_name);
	}

	@Override
	public Command parse(String gcode) {
		Command command = null;
		// Upper-casing with a fixed locale lets "t5" match the upper-case pattern whatever the
		// device language.
		gcode = gcode.toUpperCase(Locale.US);
		Matcher m = match(gcode);

		if (m != null && m.matches()) {
			command = new Command(this);

			String numberN = m.group(1);
			// The cast drops any fractional part.
			command.args[0] = (int) Float.parseFloat(numberN);
		}

		return command;
	}

	@Override
	public ArrayList<String> validate(String text, Context context) {
		ArrayList<String> errors = new ArrayList<String>();
		Command c = parse(text);
		if (c == null) {
			errors.add(String.format(context.getString(R.string.error_unknown_command), text));
		} else {
			if (c.args[0]<=0 || c.args[0]>99) {
				errors.add(context.getString(R.string.error_wrong_tool_number));
			}
		}
		return errors;
	}

	@Override
	public String commandToString(Command command) {
		return String.format("T%d", (int)command.args[0]);
	}

	@Override
	public boolean compileCommand(Command command, Machine machine, Context context) {
		// Tool numbers start at one and the index starts at zero, so T2 selects index 1.
		machine.currentToolIndex = (int)command.getArg(0, 0) - 1;
		return true;
	}
}
