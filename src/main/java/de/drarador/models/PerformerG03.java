package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.Vector3;

import de.drarador.Game;
import de.drarador.R;
import de.drarador.Utils;
import de.drarador.shapes.MyArcCounter;

public class PerformerG03 extends Performer {

    public Color defaultColor = new Color(0.8f, 0.0f, 0.7f, 0.8f);

    public PerformerG03() {
        this.code = "G03";
        this.desc = R.string.c_g03;

        this.argNames = new String[]{"I", "J", "X", "Y", "Z"};
        this.argOptionals = new int[]{0, 1, 2, 3, 4};
        this.argHintIds = new int[]{R.string.param_i, R.string.param_j, R.string.param_x_arc, R.string.param_y_arc, R.string.param_k_arc};

        this.codeLetter = "G";
        this.codeNumber = 3;
        this.preparePattern();
    }

    @Override
    public boolean compileCommand(Command command, Machine machine, Context context) {
        // Shapes and colors are cleared before validation, so an invalid command keeps no stale
        // arc.
        command.disposeShapes();
        command.colors.clear();

        boolean isValid = isValid(command, context);
        if (isValid) {
            // newest start position
            Vector3 vStart = machine.getCurrentPos();

            // center
            Vector3 vCenter = new Vector3(command.args[0], command.args[1], Float.NEGATIVE_INFINITY);
            machine.buildPositionVectorForCircle(vCenter, vStart, false);

            // newest end position
            Vector3 vEnd = new Vector3(command.args[2], command.args[3], command.args[4]);
            machine.buildPositionVectorForLine(vEnd, vStart, false);
            // The end point, not the center, is handed on as the current position, and the
            // zero-point offset is added to all three vectors only afterwards.
            machine.setCurrentPos(vEnd);
            vStart.add(machine.vZeroPoint);
            vCenter.add(machine.vZeroPoint);
            vEnd.add(machine.vZeroPoint);

            Utils.log(command.text);
            Utils.logV3("G03 start position", vStart);
            Utils.logV3("G03 center position", vCenter);
            Utils.logV3("G03 end position", vEnd);

            MyArcCounter arc = new MyArcCounter(vStart, vCenter, vEnd);
            arc.build();
            command.shapes.add(arc);
            command.colors.add(machine.getCurrentColor());
        }
        return isValid;
    }

    @Override
    public void renderCommand(Command command, boolean hasFocus, GL11 gl, Game game, Machine machine) {
        if (command.shapes != null && command.shapes.size() != 0) {
            MyArcCounter arc = (MyArcCounter) command.shapes.get(0);

            Color arcColor;
            if (hasFocus) {
                arcColor = machine.colorSelected;
            } else {
                arcColor = command.colors.get(0);
            }

            // The width is a constant 2.0 here rather than a machine setting.
            arc.render(gl, 2.0f, arcColor);

            if (hasFocus) {
                game.drawCoordinates(arc.vEnd);
            }
        }
    }

}
