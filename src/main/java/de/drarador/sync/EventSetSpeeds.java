package de.drarador.sync;

/**
 * Fired when speeds were updated.
 *
 */
public class EventSetSpeeds {

}
