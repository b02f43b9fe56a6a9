package de.drarador.sync;

/**
 * Fired when version was sent.
 *
 */
public class EventSentVersion {

}
