/*
 * Registers M08 with no arguments; compiling and rendering come unchanged from Performer.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerM08 extends Performer {
    public PerformerM08() {
        this.code = "M08";
        this.desc = R.string.c_m08;
        this.codeLetter = "M";
        this.codeNumber = 8;
        this.preparePattern();
    }
}
