/*
 * Registers G90, which sets both the isAbsolute and isAbsoluteCircle flags on the machine and
 * produces no shapes.
 */
package de.drarador.models;

import android.content.Context;

import de.drarador.R;

public class PerformerG90 extends Performer {
    public PerformerG90() {
        this.code = "G90";
        this.desc = R.string.c_g90;
        this.codeLetter = "G";
        this.codeNumber = 90;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        boolean isValid = isValid(command, context);
        command.disposeShapes();
        command.colors.clear();

        // Both flags change together, regardless of the validity result.
        machine.isAbsolute = true;
        machine.isAbsoluteCircle = true;
        return isValid;
    }
}
