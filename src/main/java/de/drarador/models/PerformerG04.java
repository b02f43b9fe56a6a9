/*
 * Registers G04 with one argument, H, and its hint text; compiling and rendering are inherited
 * from Performer unchanged.
 */
package de.drarador.models;

import de.drarador.R;

public class PerformerG04 extends Performer {

    public PerformerG04() {
        this.code = "G04";
        this.desc = R.string.c_g04;

        this.argNames = new String[]{"H"};
        this.argHintIds = new int[]{R.string.param_h_g04};

        this.codeLetter = "G";
        this.codeNumber = 4;
        this.preparePattern();
    }
}
