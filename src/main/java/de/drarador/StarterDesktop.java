package de.drarador;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class StarterDesktop {

	public static void main(String[] args) {
		Game g = new Game();
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();

		config.title = "Game";
		config.width = Game.SCREEN_WIDTH;
		config.height = Game.SCREEN_HEIGHT;
		config.useGL20 = false;
		new LwjglApplication(g, config);
	}
}
