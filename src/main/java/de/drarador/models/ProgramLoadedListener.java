/*
 * Declares one no-argument callback, notifyProgramLoaded, which implementers supply for callers to
 * invoke.
 */
package de.drarador.models;

public interface ProgramLoadedListener{
	public void notifyProgramLoaded();
}
