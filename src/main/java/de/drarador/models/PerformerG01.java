/*
 * Turns a G01 command into one straight line from the machine's current position to the X, Y, Z
 * target and draws it. compileCommand validates the command and passes the target to setCurrentPos
 * as the next current position. It then shifts both points by the machine's zero point and stores
 * the line, with the current color, at index 0 of the command's shape and color lists.
 * renderCommand reads those same entries back.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.Vector3;

import de.drarador.Game;
import de.drarador.R;
import de.drarador.Utils;
import de.drarador.shapes.MyLine;

public class PerformerG01 extends Performer {

    public PerformerG01() {
        this.code = "G01";
        this.desc = R.string.c_g01;
        // Every argument index from 0 to 5 is listed here, matching the six names below, but
        // compileCommand builds the end point from indices 0 to 2 only.
        this.argOptionals = new int[]{0, 1, 2, 3, 4, 5};
        this.argNames = new String[]{"X", "Y", "Z", "A", "F", "S"};
        this.argHintIds = new int[]{R.string.param_x, R.string.param_y, R.string.param_z, R.string.param_forth_axis, R.string.param_speed, R.string.param_spin_speed};
        this.codeLetter = "G";
        this.codeNumber = 1;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        boolean isValid = isValid(command, context);
        // Old shapes and colors are cleared even when validation fails, so a command that fails to
        // compile leaves nothing for renderCommand to draw.
        command.disposeShapes();
        command.colors.clear();
        if (isValid) {
            Vector3 vStart = machine.getCurrentPos();
            Vector3 vEnd = new Vector3(command.args[0], command.args[1], command.args[2]);
            machine.buildPositionVectorForLine(vEnd, vStart, false);
            // setCurrentPos receives vEnd before the zero-point offset is added below, and the
            // offset is meant for the drawn line.
            machine.setCurrentPos(vEnd);
            vStart.add(machine.vZeroPoint);
            vEnd.add(machine.vZeroPoint);

            Utils.log(command.text);
            Utils.logV3("G01 to", vEnd);

            MyLine line = new MyLine(vStart, vEnd);
            line.build();
            command.shapes.add(line);
            command.colors.add(machine.getCurrentColor());
        }
        return isValid;
    }

    @Override
    public void renderCommand(Command command, boolean hasFocus, GL11 gl, Game game, Machine machine) {
        if (command.shapes != null && command.shapes.size() != 0) {
            MyLine line = (MyLine) command.shapes.get(0);

            Color lineColor;
            if (hasFocus) {
                lineColor = machine.colorSelected;
            } else {
                lineColor = command.colors.get(0);
            }

            line.render(gl, machine.lineWidthG01, lineColor);

            // Only the focused command marks its end point; the others are just drawn in their own
            // color.
            if (hasFocus) {
                game.drawCoordinates(line.vEnd);
            }
        }
    }
}
