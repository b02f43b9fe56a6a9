package de.drarador.sync;

/**
 * Fired when an error is received over connection.
 *
 */
public class EventError {
	public ResponseError error;
}
