/*
 * Sets the M20 performer's code, description resource, letter and number, then calls
 * preparePattern once they are assigned.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM20 extends Performer {

	public PerformerM20() {
		code                        = "M20";
		desc                        = R.string.c_m20;
		codeLetter                  = "M";
		codeNumber                  = 20;
		preparePattern();
	}
}
