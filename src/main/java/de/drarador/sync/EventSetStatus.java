package de.drarador.sync;

/**
 * Fired when a status is received.
 *
 */
public class EventSetStatus {
	public EventSetStatus(ResponseSetStatus aR) {
		response = aR;
	}
	ResponseSetStatus response;
}
