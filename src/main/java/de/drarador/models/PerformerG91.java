/*
 * Registers G91, which clears both the isAbsolute and isAbsoluteCircle flags on the machine and
 * produces no shapes.
 */
package de.drarador.models;

import android.content.Context;

import de.drarador.R;

public class PerformerG91 extends Performer {
    public PerformerG91() {
        this.code = "G91";
        this.desc = R.string.c_g91;
        this.codeLetter = "G";
        this.codeNumber = 91;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        boolean isValid = isValid(command, context);
        command.disposeShapes();
        command.colors.clear();

        // Both flags are cleared together, even when the command is invalid.
        machine.isAbsolute = false;
        machine.isAbsoluteCircle = false;
        return isValid;
    }
}
