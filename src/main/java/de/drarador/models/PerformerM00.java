/*
 * Registers M00 with no arguments; compiling and rendering come unchanged from Performer.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM00 extends Performer {
    public PerformerM00() {
        this.code = "M00";
        this.desc = R.string.c_m00;
        this.codeLetter = "M";
        this.codeNumber = 0;
        this.preparePattern();
    }
}
