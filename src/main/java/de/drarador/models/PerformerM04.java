/*
 * Registers M04 with no arguments; compiling and rendering come unchanged from Performer.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM04 extends Performer {
    public PerformerM04() {
        this.code = "M04";
        this.desc = R.string.c_m04;
        this.codeLetter = "M";
        this.codeNumber = 4;
        this.preparePattern();
    }
}
