/*
 * Event holding why the sync connection changed; reason defaults to REASON_NONE.
 */
package de.drarador.sync;

public class EventConnectionUpdated {
	public static final int REASON_NONE = 0;
	public static final int REASON_NO_CONNECTION = 1;
	public static final int REASON_ERROR = 2;

	public int reason = REASON_NONE; 
}
