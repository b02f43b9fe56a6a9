/*
 * Abstract base for response frames, which construct Frame with the flag false.
 */
package de.drarador.sync;

abstract public class Response extends Frame {
	public Response() {
		super(false);
	}


	
}
