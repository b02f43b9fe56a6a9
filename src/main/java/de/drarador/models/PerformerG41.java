/*
 * Registers G41 with no arguments; compiling and rendering come unchanged from Performer.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerG41 extends Performer {

    public PerformerG41() {
        this.code = "G41";
        this.desc = R.string.c_g41;
        this.codeLetter = "G";
        this.codeNumber = 41;
        this.preparePattern();
    }
}
