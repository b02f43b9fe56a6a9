package de.drarador.sync;

/**
 * Fired when commands sent by this device were processed. 
 *
 */
public class EventCommandsSent {

}
