/*
 * Handles comment lines of the form (text): the constructor compiles the pattern, parse copies the
 * inner text into a Command, validate reports an error when parse fails, and commandToString wraps
 * the comment back in parentheses.
 */
package de.drarador.models;

import android.content.Context;

import de.drarador.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerformerComment extends Performer {
	
	public PerformerComment()	{
		this.desc = R.string.c_comment;
		this.isComment = true;
		this.argNames = new String[]{};
		this.argHintIds = new int[]{};
		this.preparePattern();
	}
	
	@Override
	public void preparePattern() {
		// The greedy group makes "(a)(b)" give the comment "a)(b", and .+ rejects "()".
		final String matchRegexp = String.format("\\((.+)\\)");
		this.patternCode = Pattern.compile(matchRegexp);
	}
	
	@Override
	public String getFullName(Context ctx) {
		return ctx.getString(R.string.c_comment);
	}

	@Override
	public Command parse(String text) {
		Command c = null;
		final Matcher m = this.match(text);
		// matches() needs the whole text to be in parentheses, so "(a) b" yields null.
		if (m != null && m.matches()) {
			c = new Command(this);
			c.comment = m.group(1);
		}		
		return c;
	}
	
	@Override
	public ArrayList<String> validate(String text, Context ctx) {
		final ArrayList<String> errors = new ArrayList<String>();
		final Command c = this.parse(text);
		if (c == null) errors.add(String.format(ctx.getString(R.string.error_comment_empty), text));
		return errors;
	}
	
	@Override
	public String commandToString(Command c) {
		return String.format("(%s)", c.comment);
	}
	
	@Override
	public boolean compileCommand(Command c, Machine machine, Context ctx) {
		return true;
	}

}
