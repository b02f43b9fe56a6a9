/*
 * Compiles a G87 command into a pocket shown as a stack of clockwise spirals around X, Y and draws
 * them. The spirals go from the height of the new start down to the Z floor. compileCommand
 * resolves the new start and the end against the current position and passes the end to
 * setCurrentPos as the next current position. It then adds an optional travel line followed by one
 * spiral per level. renderCommand draws every shape with the color at the same index and marks the
 * center of the last spiral.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.Vector3;

import de.drarador.Game;
import de.drarador.R;
import de.drarador.shapes.MyLine;
import de.drarador.shapes.MyShape;
import de.drarador.shapes.MySpiralClockwise;

public class PerformerG87 extends Performer {
    public PerformerG87() {
        this.code = "G87";
        this.desc = R.string.c_g87;

        this.argNames = new String[]{"X", "Y", "Z", "R", "K", "D", "F", "E", "H",};
        // Only indices 0 and 1, X and Y, are listed here, whereas the G01, G02 and G84 performers
        // list every argument index.
        this.argOptionals = new int[]{0, 1};
        this.argHintIds = new int[]{R.string.param_x_g87, R.string.param_y_g87, R.string.param_z_g87, R.string.param_r_g87, R.string.param_k_g87, R.string.param_d_g87, R.string.param_f_g87, R.string.param_e_g87, R.string.param_h_g87};

        this.codeLetter = "G";
        this.codeNumber = 87;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        command.disposeShapes();
        command.colors.clear();

        boolean isValid = isValid(command, context);
        if (isValid) {
            // get start position
            Vector3 vStart = machine.getCurrentPos();
            // new start position
            Vector3 vNewStart = new Vector3(command.args[0], command.args[1], Float.NEGATIVE_INFINITY);
            // end position
            Vector3 vEnd = new Vector3(command.args[0], command.args[1], command.args[2]);
            // go to new start
            machine.buildPositionVectorForLine(vNewStart, vStart, true);
            machine.buildPositionVectorForLine(vEnd, vStart, true);
            // setCurrentPos is called before the floor is clamped below, so the clamp changes only
            // the drawn spirals.
            machine.setCurrentPos(vEnd);
            vStart.add(machine.vZeroPoint);
            vNewStart.add(machine.vZeroPoint);
            vEnd.add(machine.vZeroPoint);

            // center of circle
            Vector3 vCenter = new Vector3();
            vCenter.set(vNewStart);
            // The starting point is the top of the cycle and the end point determines the base level of the pocket.
            if (vEnd.z > vNewStart.z) {
                // A floor above the top is raised no further than the top, so the loop below then
                // draws a single level.
                vEnd.z = vNewStart.z;
            }

            // if start position and new start position are different
            if (!vStart.epsilonEquals(vNewStart, 0.001f)) {
                MyLine lineFollow = new MyLine(vStart, vNewStart);
                lineFollow.build();
                command.shapes.add(lineFollow);
                command.colors.add(machine.getCurrentColor());
            }

            // get radius
            float argR = command.getArg(3, 3.0f);
            // get step
            float argK = command.getArg(4, 4.0f);
            // get step2
            float argK2 = command.getArg(5, 5.0f);

            // create spiral shapes
            float z = vNewStart.z;
            // getArg above gets the defaults 3, 4 and 5 for R, K and D. K goes to each spiral, and
            // D is the drop between levels. The do-while always draws the top level. Example: a
            // top of 0, a floor of -10 and D of 5 draw levels 0 and -5; z then reaches -10 and the
            // loop stops, because -10 is not above -10.
            do {
                vCenter.z = z;
                MySpiralClockwise spiral = new MySpiralClockwise(vCenter, argR, argK);
                spiral.build();
                command.shapes.add(spiral);
                command.colors.add(machine.getCurrentColor());
                z -= argK2;
            } while (z > vEnd.z);

            // the last level drawn is above the bottom: the bottom gets its own spiral
            if (z + argK2 > vEnd.z) {
                // Continuing the example, -10 + 5 = -5 is above -10, so the floor at -10 gets its
                // spiral. The check fails only when the last level drawn already equals the floor,
                // as when the top and floor are both 0.
                z = vEnd.z;
                vCenter.z = z;
                MySpiralClockwise spiral = new MySpiralClockwise(vCenter, argR, argK);
                spiral.build();
                command.shapes.add(spiral);
                command.colors.add(machine.getCurrentColor());
            }
        }
        return isValid;
    }

    @Override
    public void renderCommand(Command command, boolean hasFocus, GL11 gl, Game game, Machine machine) {
        if (command.shapes != null && command.shapes.size() != 0) {
            for (int i = 0; i < command.shapes.size(); i++) {
                MyShape shape = command.shapes.get(i);
                Color lineColor;
                if (hasFocus) {
                    lineColor = machine.colorSelected;
                } else {
                    lineColor = command.colors.get(i);
                }
                shape.render(gl, 2.0f, lineColor);
            }

            if (hasFocus) {
                // At least one spiral always follows the optional travel line, so the last shape
                // is a spiral and this cast holds.
                MySpiralClockwise spiral = (MySpiralClockwise) command.shapes.get(command.shapes.size() - 1);
                game.drawCoordinates(spiral.vCenter);
            }
        }
    }
}
