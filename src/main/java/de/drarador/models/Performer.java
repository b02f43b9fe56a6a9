/*
 * Base for one kind of G- or M-code command, plus a static registry of all kinds. parse finds this
 * kind's code in a line through patternCode, which preparePattern builds from codeLetter, so
 * preparePattern must run before parse, match or validate. parse reads each named argument into a
 * new Command, validate reports required arguments that are missing, and commandToString rebuilds
 * the line from the arguments. compileCommand and renderCommand are hooks that do nothing here.
 * initPerformers must run before getDefaultPerformer.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.Vector3;

import de.drarador.Game;
import de.drarador.R;
import de.drarador.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Performer {
	
	
	/**
	 * Templates filled with a letter through String.format. For example, floatNumber with "X"
	 * captures "-12.5" from "X -12.5". Its number group can also match an empty string.
	 */
	public static String floatNumber = "%s\\s*([-+]?[0-9]*\\.?[0-9]*)";
	public static String decimalNumber = "%s\\s*([-+]?[0-9]+)";
	public static String decimalNumberPositive = "%s\\s*([0-9]+)";
	public static ArrayList<Performer> mPerformers;
	
	public static Vector3 vZero = new Vector3(0,0,0);
	public Color colorSelected = new Color(0.8f,0,0,0.8f);
	
	/**
	 * Null until preparePattern runs.
	 */
	public Pattern patternCode;
	public String code = "???";
	public String codeLetter = "???";
	public int codeNumber = 0;
	public int desc = R.string.c_base_class;
	public boolean isComment = false;
			
	/**
	 * argNames[i] is the letter read into Command.args[i]. argOptionals lists the indices that may
	 * be absent, and argHintIds holds one string resource per index.
	 */
	public String[] argNames = new String[0];
	public int[] argHintIds = new int[0];
	public int[] argOptionals = new int[0];
	
	
	
	
	/**
	 * The default hook returns false, which Command.recompile passes on.
	 */
	public boolean compileCommand(Command command, Machine machine, Context ctx) {
		return false;
	}
	
	public void renderCommand(Command command, boolean isSelected, GL11 gl, Game g, Machine machine) {
		
	}
	
	
	
	
	
	//-----------------------------------------------------------------
	// Wyciagnij z kodu wartosci argumentow
	//-----------------------------------------------------------------
	public Command parse(String text) {
		// Upper-casing lets lower-case input match the upper-case letters in the patterns.
		final String textUppercase = text.toUpperCase(Locale.US);
		Command c = null;
		
		final MatchedString p = this.matchGCode(textUppercase);
		if (p != null) {
			c = new Command(this);
			
			// Odczytaj argumenty komendy
			for (int i=0; i<this.argNames.length; i++) {
				// Each letter is searched anywhere in the whole line and the first match wins.
				// With argNames {"X","Y"}, "G01 X10 Y-2.5" gives args[0]=10 and args[1]=-2.5.
				final float arg = this.matchArgument(this.argNames[i], textUppercase);
				c.args[i] = arg;
			}
			return c;
		} else {
			// Null means the line does not hold this performer's code.
			return c;
		}
	}
	
	private MatchedString matchGCode(String text) {
		final MatchedString result = new MatchedString();
		final Matcher m = this.patternCode.matcher(text);
		// Only the first occurrence of the code letter is checked, and its digits are compared as
		// an integer. "G1" and "G01" both match codeNumber 1, while "G02" does not.
		if (m != null && m.find()) {
			final int code = Integer.parseInt(m.group(1));
			if (code == this.codeNumber) {
				result.start = m.start(0);
				result.stop = m.end(0);
				result.value = this.codeNumber;
				return result;
			}
		}
		return null;
	}
	
	private float matchArgument(String paramName, String text) {
		float result = Float.NEGATIVE_INFINITY;
		// The argument name is put into the regex as it is, so it must not contain regex
		// metacharacters.
		final Pattern patternArg = Pattern.compile(String.format(Performer.floatNumber, paramName));
		final Matcher m = patternArg.matcher(text);
		if (m != null && m.find()) {
			try {
				result = Float.parseFloat(m.group(1));
			} catch (NumberFormatException e) {
				// a letter with no number after it (or only a sign or dot) leaves the argument unset
			}
		}
		return result;
	}
	
	/**
	 * Returns a matcher over the line with runs of spaces collapsed, or null for null input.
	 * Unlike parse, it does not upper-case the text or compare the code number.
	 */
	public Matcher match(String code) {
		final String s = this.trimmString(code);
		return s == null
			? null
			: this.patternCode.matcher(s);
	}
	
	
	//---------------------------------------
	// Walidacja komendy
	//---------------------------------------
	public ArrayList<String> validate(Command command, Context ctx) {
		// Validates command.text rather than args, so the text is parsed again.
		return this.validate(command.text, ctx);
	}
	
	/**
	 * Replaces the command's error list with a fresh one.
	 */
	public boolean isValid(Command command, Context ctx) {
		command.errors = this.validate(command.text, ctx);
		return (command.getErrors() == null || command.errors.size() == 0);
	}
	
	/**
	 * A line this performer cannot parse adds a single error and skips the argument checks.
	 * Otherwise, each required argument that is absent adds one error naming its letter.
	 */
	public ArrayList<String> validate(String line, Context ctx) {
		final ArrayList<String> errors = new ArrayList<String>();
		final Command c = this.parse(line);
		if (c == null) {
			errors.add(String.format("nierozpoznana komenda: %s", line));
			Utils.log("Error: not a valid command");
		} else {
			for (int i=0; i<this.argNames.length; i++)
				if (c.args[i] == Float.NEGATIVE_INFINITY && !this.isOptional(i)) {
					errors.add(String.format("brak parametru \"%s\"", this.argNames[i]));
				}
		}
		
		return errors;
	}

	public void preparePattern() {
		// With codeLetter "G", the pattern also matches "G 01", because spaces between letter and
		// digits are allowed.
		this.patternCode = Pattern.compile(String.format(Performer.decimalNumberPositive, this.codeLetter));
	}
	
	//obcina spacje
	public String trimmString(String code) {
		if (code == null) return null;
		String newCode = code.trim();
		// Repeats until no double space is left, so "G01    X1" becomes "G01 X1"; tabs are left as
		// they are.
		while(true) {
			final String s = newCode;
			newCode = newCode.replace("  ", " ");
			if (s.equals(newCode)) break;
		}
		return newCode;
	}
	
	//---------------------------------------
	// Zbuduj string (kod G-code) na podstawie kolekcji argumentow
	//---------------------------------------
	public String commandToString(Command c) {
		// Appends each set argument in argNames order as a space, its letter and Utils.format of
		// its value; unset arguments are skipped.
		String line = this.code;
		for (int i=0; i<this.argNames.length; i++) {
			if (c.args[i] != Float.NEGATIVE_INFINITY) {
				line += " " + this.argNames[i] + Utils.format(c.args[i]);
			}
		}
		return line;
	}
	
	/**
	 * A null or empty argOptionals makes every argument required.
	 */
	public boolean isOptional(int i) {
		boolean isOpt = false;
		if (this.argOptionals != null) {
			for (int a = 0; a<this.argOptionals.length; a++) {
				if (this.argOptionals[a] == i) isOpt = true;
			}
			return isOpt;
		} else {
			return isOpt;
		}
	}
	
	public String getFullName(Context ctx) {
		return this.code + "-" + ctx.getString(this.desc);
	}
	
	public CharSequence getHint(int i, Context ctx) {
		// Gives an empty hint when no resource is listed for index i.
		return (this.argHintIds != null && this.argHintIds.length > i)
			 ? ctx.getString(this.argHintIds[i])
			 : "";
	}

	public static Performer getDefaultPerformer() {
		// Returns the entry added last by initPerformers, a PerformerAny; it fails if the registry
		// was never filled.
		return Performer.mPerformers.get(Performer.mPerformers.size()-1);
	}
	
	public static void initPerformers() {
		// Each call replaces the registry with new instances.
		Performer.mPerformers = new ArrayList<Performer>(200);
		Performer.mPerformers.add(new PerformerComment());
		Performer.mPerformers.add(new PerformerG00());
		Performer.mPerformers.add(new PerformerG01());
		Performer.mPerformers.add(new PerformerG02());
		Performer.mPerformers.add(new PerformerG03());
		Performer.mPerformers.add(new PerformerG04());
		Performer.mPerformers.add(new PerformerG40());
		Performer.mPerformers.add(new PerformerG41());
		Performer.mPerformers.add(new PerformerG42());
		Performer.mPerformers.add(new PerformerG53());
		// Adds six PerformerG54Family instances, built with indices 0 to 5.
		for (int i=0; i<6; i++) {
			final PerformerG54Family t = new PerformerG54Family(i);
			Performer.mPerformers.add(t);
		}
		Performer.mPerformers.add(new PerformerG70());
		Performer.mPerformers.add(new PerformerG71());
		Performer.mPerformers.add(new PerformerG84());
		Performer.mPerformers.add(new PerformerG87());
		Performer.mPerformers.add(new PerformerG90());
		Performer.mPerformers.add(new PerformerG91());
		Performer.mPerformers.add(new PerformerM00());
		Performer.mPerformers.add(new PerformerM03());
		Performer.mPerformers.add(new PerformerM04());
		Performer.mPerformers.add(new PerformerM05());
		Performer.mPerformers.add(new PerformerM08());
		Performer.mPerformers.add(new PerformerM09());
		Performer.mPerformers.add(new PerformerM20());
		Performer.mPerformers.add(new PerformerM21());
		Performer.mPerformers.add(new PerformerM30());
		final PerformerTFamily t = new PerformerTFamily();
		Performer.mPerformers.add(t);
		// Must stay the last entry, because getDefaultPerformer returns the final element.
		Performer.mPerformers.add(new PerformerAny());
	}


	
}
