package de.drarador.sync;

/**
 * Fired to update buttons in gamepad.
 *
 */
public class EventSetFunctions {
}
