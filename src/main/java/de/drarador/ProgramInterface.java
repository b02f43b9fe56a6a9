/*
 * Declares objects that render with a GL11 context and the Game, then dispose.
 */
package de.drarador;

import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.collision.BoundingBox;

public interface ProgramInterface {
	/* BoundingBox */
	public BoundingBox boundingBox = null;
	
	public void render (GL11 gl, Game game);

	public void dispose();
}
