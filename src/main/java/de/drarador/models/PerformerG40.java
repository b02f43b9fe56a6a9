/*
 * Registers G40 with no arguments; compiling and rendering come unchanged from Performer.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerG40 extends Performer {

    public PerformerG40() {
        this.code = "G40";
        this.desc = R.string.c_g40;
        this.codeLetter = "G";
        this.codeNumber = 40;
        this.preparePattern();
    }
}
