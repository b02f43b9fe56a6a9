/*
 * Sets the M30 performer's code, description resource, letter and number, then calls
 * preparePattern once they are assigned.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM30 extends Performer {

	public PerformerM30() {
		code                        = "M30";
		desc                        = R.string.c_m30;
		codeLetter                  = "M";
		codeNumber                  = 30;
		preparePattern();
	}
}
