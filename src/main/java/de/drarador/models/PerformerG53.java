/*
 * Registers G53, which takes no arguments and, when valid, resets the machine's shift to zero on
 * every axis.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.math.Vector3;

import de.drarador.R;

public class PerformerG53 extends Performer {
    public PerformerG53() {
        this.code = "G53";
        this.desc = R.string.c_g53;
        this.codeLetter = "G";
        this.codeNumber = 53;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        boolean isValid = isValid(command, context);
        // Shapes and colors are cleared because this command draws nothing.
        command.disposeShapes();
        command.colors.clear();
        if (isValid) {
            machine.setShift(new Vector3(0.0f, 0.0f, 0.0f));
        }
        return isValid;
    }
}
