/*
 * Registers G42 with no arguments; compiling and rendering come unchanged from Performer.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerG42 extends Performer {

    public PerformerG42() {
        this.code = "G42";
        this.desc = R.string.c_g42;
        this.codeLetter = "G";
        this.codeNumber = 42;
        this.preparePattern();
    }
}
