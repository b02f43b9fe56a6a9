/*
 * Desktop entry point: builds the Game, initializes performers, gives the game its program, then
 * opens an LWJGL window at the game's screen size.
 */
package de.drarador;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import de.drarador.models.Performer;
import de.drarador.models.Program;

public class StarterDesktop {

	public static void main(String[] args) {
		Game g = new Game();
		Performer.initPerformers();
		g.mProgram = Program.initProgram(null, null, null);
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();

		config.title = "Game";
		config.width = Game.SCREEN_WIDTH;
		config.height = Game.SCREEN_HEIGHT;
		// Asks for a GL 1.x context, matching the GL11 handle that render takes.
		config.useGL20 = false;
		new LwjglApplication(g, config);
	}
}
