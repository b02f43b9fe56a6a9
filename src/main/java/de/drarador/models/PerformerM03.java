/*
 * Registers M03 with no arguments; compiling and rendering come unchanged from Performer.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM03 extends Performer {
    public PerformerM03() {
        this.code = "M03";
        this.desc = R.string.c_m03;
        this.codeLetter = "M";
        this.codeNumber = 3;
        this.preparePattern();
    }
}
