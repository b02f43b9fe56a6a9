/*
 * Mutable record of a start and stop position plus a float value.
 */
package de.drarador.models;

public class MatchedString {
	public int start, stop;
	public float value;
}
