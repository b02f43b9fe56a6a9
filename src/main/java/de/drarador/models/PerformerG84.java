/*
 * Compiles a G84 command into the lines of one drilling pass at X, Y and draws them. The first
 * line is a travel line at the starting height over the hole, and the second runs down to the
 * drilled depth. After compiling, the current position is the point at the starting height above
 * the hole. The drilled depth is kept in machine.lastG84Z, and the next cycle passes it as its
 * default Z. Shapes and colors share indices, and rendering draws each line in order.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.Vector3;

import de.drarador.Game;
import de.drarador.R;
import de.drarador.shapes.MyLine;

public class PerformerG84 extends Performer {
    public PerformerG84() {
        this.code = "G84";
        this.desc = R.string.c_g84;

        this.argNames = new String[]{"X", "Y", "Z", "D", "F", "H", "E"};
        this.argOptionals = new int[]{0, 1, 2, 3, 4, 5, 6};
        this.argHintIds = new int[]{R.string.param_x_g84, R.string.param_y_g84, R.string.param_z_g84, R.string.param_d_g84, R.string.param_f_g84, R.string.param_h_g84, R.string.param_e_g84};

        this.codeLetter = "G";
        this.codeNumber = 84;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        command.disposeShapes();
        command.colors.clear();

        boolean isValid = isValid(command, context);
        if (isValid) {
            Vector3 vStart = machine.getCurrentPos();
            // Z is read with the machine's last G84 depth as its default value, and that depth is
            // overwritten with the resolved z two lines below.
            Vector3 vDrilled = new Vector3(command.args[0], command.args[1], command.getArg(2, machine.lastG84Z));
            machine.buildPositionVectorForLine(vDrilled, vStart, true);
            machine.lastG84Z = vDrilled.z;
            // Example: a start of (0, 0, 5) and a resolved drilled point of (10, 0, -3) give a
            // retracted point of (10, 0, 5). That point becomes the current position, so the next
            // command starts at height 5 over the hole.
            Vector3 vRetracted = new Vector3(vDrilled.x, vDrilled.y, vStart.z);
            machine.setCurrentPos(vRetracted);
            vStart.add(machine.vZeroPoint);
            vRetracted.add(machine.vZeroPoint);
            vDrilled.add(machine.vZeroPoint);

            // The travel line is skipped when the start is already within 0.001 of the retracted
            // point on every axis. A command therefore holds one or two lines, each with its color
            // at the same index.
            if (!vRetracted.epsilonEquals(vStart, 0.001f)) {
                MyLine lineFollow = new MyLine(vStart, vRetracted);
                lineFollow.build();
                command.shapes.add(lineFollow);
                command.colors.add(machine.getCurrentColor());
            }

            MyLine lineDrilled = new MyLine(vRetracted, vDrilled);
            lineDrilled.build();
            command.shapes.add(lineDrilled);
            command.colors.add(machine.getCurrentColor());
        }
        return isValid;
    }

    @Override
    public void renderCommand(Command command, boolean hasFocus, GL11 gl, Game game, Machine machine) {
        if (command.shapes != null && command.shapes.size() != 0) {
            // Colors are looked up by the shape's index, which relies on compileCommand adding
            // exactly one color per line.
            for (int i = 0; i < command.shapes.size(); i++) {
                MyLine line = (MyLine) command.shapes.get(i);
                Color lineColor;
                if (hasFocus) {
                    lineColor = machine.colorSelected;
                } else {
                    lineColor = command.colors.get(i);
                }
                line.render(gl, 2.0f, lineColor);
                // the focus marker sits at the drilled point, the end of the last line
                if (hasFocus && i == command.shapes.size() - 1) {
                    game.drawCoordinates(line.vEnd);
                }
            }
        }
    }
}
