package de.drarador.sync;

/**
 * Fired when a command to show MessageBox is received over network.
 *
 */
public class EventMessageBox {
	 
	public RequestShowMessageBox mRequest;
}
