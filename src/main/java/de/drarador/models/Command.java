/*
 * Holds one G-code line: the Performer that validates, compiles and renders it, ten numeric
 * argument slots, the text rebuilt from them, validation errors and the shapes built for drawing.
 * A slot equal to Float.NEGATIVE_INFINITY means the argument was not given. getArg substitutes a
 * default for such a slot, and the Performer leaves it out of the text. Most methods delegate to
 * the Performer and do nothing, or return false, when it is null.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.Vector3;

import de.drarador.Game;
import de.drarador.Utils;
import de.drarador.shapes.MyShape;

import java.util.ArrayList;

public class Command {
	
	public Performer mPerformer;			// Uchwyt do obiektu ktory zna sie na komendzie
	/**
	 * Slot i belongs to the performer's argNames[i]; all slots start as NEGATIVE_INFINITY, meaning
	 * absent.
	 */
	public float[] args;				// Parametry komendy
	
	public String text;
	public String comment;
	public ArrayList<String> errors;
	public ArrayList<MyShape> shapes;
	public ArrayList<Color> colors;
	
	public Command(Performer aPerformer) {
		if (aPerformer == null) Utils.log("Creating command with null performer ???");
		this.mPerformer = aPerformer;
		this.args = new float[10];
		for (int i = 0; i < this.args.length; i++)
			this.args[i] = Float.NEGATIVE_INFINITY;
		
		this.errors = new ArrayList<String>();
		// Runs after the slots are reset, so the text is the performer's code with no arguments.
		this.text = this.asString();
		this.shapes = new ArrayList<MyShape>();
		this.colors = new ArrayList<Color>();
		
	}
	/**
	 * With no performer set, asString keeps this text as given, isValid reports one error and
	 * isRecognized returns false.
	 */
	public Command(String aText) {
		if (aText == null) Utils.log("Creating command with null TEXT ???");
		this.args = new float[10];
		for (int i = 0; i < this.args.length; i++)
			this.args[i] = Float.NEGATIVE_INFINITY;
		this.errors = new ArrayList<String>();
		this.text = aText;
	}
	
	
	/**
	 * Rebuilds the text from the current args before validating, so errors match the arguments
	 * rather than older text. Returns true only when no error was collected.
	 */
	public boolean isValid(Context ctx) {
		this.errors.clear();
		Utils.log("errors size %d" ,this. errors.size());
		this.text = this.asString();
		
		if (this.mPerformer == null) {
			this.errors.add("Nieznana komenda");
		} else {
			this.errors.addAll(this.mPerformer.validate(this, ctx));
		}
		
		Utils.log("errors size %d",this.errors.size());
		return !(this.errors.size() != 0);
	}
	
	public String getErrors() {
		return Utils.join(this.errors.toArray(), ", ");
	}
	
	
	public String asString() {
		// With a performer, the stored text is replaced by the rebuilt text, so an edit made only
		// to text is lost on the next call.
		if (this.mPerformer != null) this.text = this.mPerformer.commandToString(this);
		return this.text;
	}
	

	/**
	 * Copies the performer, a clone of the argument array, the text and the comment, then
	 * revalidates so the errors fit the copied state. A null source leaves this command untouched;
	 * shapes and colors are not copied.
	 */
	public void setFrom(Command currentC, Context ctx) {
		if(currentC != null) {
			this.mPerformer = currentC.mPerformer;
			this.args = currentC.args.clone();
			this.text = currentC.text;
			this.comment = currentC.comment;
			this.isValid(ctx);
		}
	}

	public Command cloneCommand(Context ctx) {
		// The default performer only gives the constructor something to hold, since setFrom
		// replaces it at once. Performer.initPerformers must have run first.
		final Command c = new Command(Performer.getDefaultPerformer());
		c.setFrom(this, ctx);
		return c;
	}
	
	
	/**
	 * The index must be in 0..9; setting a value also refreshes the text.
	 */
	public void setValue(int index, float value) {
		this.args[index] = value;
		this.text = this.asString();
	}
	
	public void render(boolean isSelected, GL11 gl, Game g, Machine machine) {
		if (this.mPerformer != null) this.mPerformer.renderCommand(this, isSelected, gl, g, machine);
	}

	public boolean recompile(Machine machine, Context ctx) {
		return this.mPerformer == null ? false : this.mPerformer.compileCommand(this, machine, ctx);
	}


	/**
	 * Example: if args[2] is unset, getArg(2, 5f) returns 5; if it holds 1.5, it returns 1.5.
	 */
	public float getArg(int index, float defaults) {
		float retVal = this.args[index];
		if (retVal == Float.NEGATIVE_INFINITY) retVal = defaults;
		return retVal;
	}	
	
	/**
	 * Always ends with shapes as a fresh empty list, even if it was null before.
	 */
	public void disposeShapes() {
		if (this.shapes != null) {
			for (int i = 0; i < this.shapes.size(); i++) {
			}
			this.shapes.clear();
		}
		this.shapes = new ArrayList<MyShape>();
	}
	/**
	 * Joins each shape's points in list order and skips shapes that return null. It always returns
	 * a new list, which is empty when shapes is null.
	 */
	public ArrayList<Vector3> getPoints() {
		final ArrayList<Vector3> result = new ArrayList<Vector3>();
		if (this.shapes != null) {
			for (int i = 0; i < this.shapes.size(); i++) {
				final ArrayList<Vector3> pointsForShape = this.shapes.get(i).getPoints();
				if (pointsForShape != null) result.addAll(this.shapes.get(i).getPoints());
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * A PerformerAny counts as unrecognized, as does a missing performer.
	 */
	public boolean isRecognized() {
		return this.mPerformer != null && !(this.mPerformer instanceof PerformerAny);
	}
	
}
