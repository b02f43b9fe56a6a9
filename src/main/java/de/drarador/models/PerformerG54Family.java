/*
 * Builds a shift command numbered 54 plus the constructor value; when valid, it replaces the
 * machine's shift with its X, Y, Z arguments.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.math.Vector3;

import de.drarador.R;

public class PerformerG54Family extends Performer {
    // actual code is 54 + value
    public PerformerG54Family(int value) {
        // For example, value 2 gives code "G56" and codeNumber 56; every member of the family
        // shares the c_g54 description.
        this.code = String.format("G%d", 54 + value);
        this.codeLetter = "G";
        this.codeNumber = 54 + value;
        this.argNames = new String[]{"X", "Y", "Z"};
        this.argOptionals = new int[]{0, 1, 2};
        this.argHintIds = new int[]{R.string.param_x_shift, R.string.param_y_shift, R.string.param_z_shift};

        this.desc = R.string.c_g54;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        boolean isValid = isValid(command, context);
        command.disposeShapes();
        command.colors.clear();
        if (isValid) {
            // Missing arguments count as 0; outside millimeter mode the shift passes through
            // Machine.inchesToMilis before it is stored.
            Vector3 newShift = new Vector3(command.getArg(0, 0.0f), command.getArg(1, 0.0f), command.getArg(2, 0.0f));
            if (!machine.isMilimeters) {
                Machine.inchesToMilis(newShift);
            }
            machine.setShift(newShift);
        }
        return isValid;
    }
}
