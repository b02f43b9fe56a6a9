/*
 * Registers G71, which sets the machine's millimeter flag; G54-family shifts read that flag and
 * skip the inch conversion when it is set.
 */
package de.drarador.models;

import android.content.Context;

import de.drarador.R;

public class PerformerG71 extends Performer {
    public PerformerG71() {
        this.code = "G71";
        this.desc = R.string.c_g71;
        this.codeLetter = "G";
        this.codeNumber = 71;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        boolean isValid = isValid(command, context);
        command.disposeShapes();
        command.colors.clear();
        // The flag is set even for an invalid command.
        machine.isMilimeters = true;
        return isValid;
    }
}
