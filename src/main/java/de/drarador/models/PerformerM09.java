/*
 * Sets the M09 performer's code, description resource, letter and number, then calls
 * preparePattern once they are assigned.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM09 extends Performer {

	public PerformerM09() {
		code                        = "M09";
		desc                        = R.string.c_m09;
		codeLetter                  = "M";
		codeNumber                  = 9;
		preparePattern();
	}
}
