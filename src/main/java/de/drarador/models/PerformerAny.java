/*
 * Fallback performer whose code ".*" accepts any text but turns it into an empty Command;
 * validation always yields one error naming the line, and compilation always reports failure, so
 * such a line never compiles.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.graphics.GL11;

import de.drarador.Game;
import de.drarador.R;

import java.util.ArrayList;

public class PerformerAny extends Performer {
	public String matchRegexp;
	public String[] argNames = new String[0];
	public int[] argOptionals = new int[0];
		
	public PerformerAny()
	{
		this.code = ".*";		this.desc = R.string.c_gxx;
	}
	
	@Override
	public Command parse(String text) {
		// The text is ignored, so the command carries only this performer.
		final Command c = new Command(this);
		return c;
	}
	
	@Override
	public String commandToString(Command c) {
		return c.text;
	}
	@Override
	public String getFullName(Context ctx) {
		return ctx.getString(this.desc);
	}

	@Override
	public ArrayList<String> validate(String line, Context ctx) {
		final ArrayList<String> errors = new ArrayList<String>(1);
		errors.add(String.format(ctx.getString(R.string.error_select_command), line));
		return errors;
	}
	
	@Override
	public boolean compileCommand(Command command, Machine machine, Context ctx) {
		this.validate(command, ctx);
		// Returns false whatever the validation call finds.
		return false;
	}

	@Override
	public void renderCommand(Command command, boolean isSelected, GL11 gl, Game g, Machine machine) {

	}
}
