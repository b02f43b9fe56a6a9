/*
 * Sets the M21 performer's code, description resource, letter and number, then calls
 * preparePattern once they are assigned.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM21 extends Performer {

	public PerformerM21() {
		code                        = "M21";
		desc                        = R.string.c_m21;
		codeLetter                  = "M";
		codeNumber                  = 21;
		preparePattern();
	}
}
