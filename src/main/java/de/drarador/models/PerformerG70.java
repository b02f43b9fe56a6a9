/*
 * Registers G70, which clears the machine's millimeter flag; G54-family shifts read that flag to
 * decide on conversion.
 */
package de.drarador.models;

import android.content.Context;

import de.drarador.R;

public class PerformerG70 extends Performer {
    public PerformerG70() {
        this.code = "G70";
        this.desc = R.string.c_g70;
        this.codeLetter = "G";
        this.codeNumber = 70;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        boolean isValid = isValid(command, context);
        command.disposeShapes();
        command.colors.clear();
        // The flag is set whether or not the command is valid.
        machine.isMilimeters = false;
        return isValid;
    }
}
