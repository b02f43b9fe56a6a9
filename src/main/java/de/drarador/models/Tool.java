/*
 * Holds only a public libGDX Color field, which callers read and set directly.
 */
package de.drarador.models;

import com.badlogic.gdx.graphics.Color;

public class Tool {

	public Color color;

	
}
