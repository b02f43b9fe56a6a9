/*
 * Base for request frames; builds its header in request mode.
 */
package de.drarador.sync;

public abstract class Request extends Frame {
	public Request() {
		super(true);
	}
}
