/*
 * Base for wireframe shapes: build() prepares geometry, render() draws it, getPoints() reports
 * points, dispose() releases it.
 */
package de.drarador.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public abstract class MyShape {

    // Properties
    public Vector3 mCenter = new Vector3(0.0f,0.0f,0.0f);
    public float mScale = 1.0f;

    // Functions
	public abstract void render(GL11 gl, float mLineWidth, Color aColor);
	public abstract void build();
    public abstract ArrayList<Vector3> getPoints();
    public abstract void dispose();
}
