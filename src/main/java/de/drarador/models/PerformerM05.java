/*
 * Registers M05 with no arguments; compiling and rendering come unchanged from Performer.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM05 extends Performer {
    public PerformerM05() {
        this.code = "M05";
        this.desc = R.string.c_m05;
        this.codeLetter = "M";
        this.codeNumber = 5;
        this.preparePattern();
    }
}
