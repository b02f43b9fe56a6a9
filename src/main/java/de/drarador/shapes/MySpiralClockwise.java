/*
 * Builds and draws a flat spiral around vCenter as a line strip at vCenter's height. build walks
 * the angle down from several whole turns to 0 in 8-degree steps. Along the way the radius widens
 * from a small value above radius/10 out to the full radius. build then stores the points in a
 * fresh mesh and extends a bounding box. render draws that mesh and getPoints returns the box
 * corners, so build must run first.
 */
package de.drarador.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import java.util.ArrayList;

/**
 * Spiral (clockwise, shrinking from the outer radius towards the center)
 */
public class MySpiralClockwise extends MyShape {
    
    // Properties
    public static float lineWidth = 1.0f;
    public Vector3 vCenter;
    public BoundingBox box;
    protected Mesh mMesh;
    /**
     * These are set only by the constructor and read by build.
     */
    float radius,stepXY;
    
    public MySpiralClockwise(Vector3 aCenter, float aRadius, float aStepXY) {
        vCenter   = aCenter.cpy();
        radius    = aRadius;
        stepXY    = aStepXY;
        box = new BoundingBox();
    }
    
    
	@Override
	public void build() {
        if (this.mMesh != null) {
            this.mMesh.dispose();
            this.mMesh = null;
        }
        box.clr();
        ArrayList<Vector2> points = new ArrayList<Vector2>();
        
        // Calculate angles/len
        float radiusMin = radius/10.0f;
        // number of windings, plus one
        float angleStart = ((int)radius/stepXY + 1.0f) * 360.0f;
        // The start angle is a count of whole turns. Only radius is cast to int before the
        // division, so radius 10 with stepXY 2 gives (5 + 1) * 360 = 2160 degrees.
        float angleCurrent = angleStart;
        float angleEnd = 0.0f;
        float angleStep = 8.0f;
        int i = (int)(angleCurrent/angleStep);
        while (angleCurrent-angleStep>angleEnd) {
            // The fraction uses the angle before this step and is clamped to 0 within the last
            // turn, so the final 360 degrees form a circle at the full radius.
            float windingFraction = ((angleCurrent-360)/angleStart); // below 1
            if (windingFraction<0.0f) windingFraction = 0;
            // With radius 10 and a start of 2160, the first fraction is 1800/2160 = 0.833, which
            // gives a radius of 1 + 9 * 0.167 = 2.5 at 2152 degrees.
            float radiusCurrent = radiusMin + (radius-radiusMin)*(1.0f-windingFraction);
            angleCurrent-=angleStep;
            float x = radiusCurrent * MathUtils.cosDeg(angleCurrent);
            float y = radiusCurrent * MathUtils.sinDeg(angleCurrent);
            Vector2 vNext = new Vector2(x, y);
            points.add(vNext);
        }
        // The loop stops once another step would reach 0 or below, so this closes the strip at
        // angle 0 on the full radius.
        if (angleCurrent>angleEnd) {
            float x = radius * MathUtils.cosDeg(angleEnd);
            float y = radius * MathUtils.sinDeg(angleEnd);
            Vector2 vNext = new Vector2(x, y);
            points.add(vNext);
        }
        
        // create mesh
        mMesh = new Mesh(true, points.size(), points.size(), 
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));

        float[] vertices = new float[points.size() * 3]; 
        short[] indices = new short[points.size()];
        for (short index = 0; index < points.size(); index++) {
            // Points are offsets from the center; adding vCenter places them, and all of them
            // share vCenter.z.
            vertices[index*3 + 0] = points.get(index).x+vCenter.x;
            vertices[index*3 + 1] = points.get(index).y+vCenter.y;
            vertices[index*3 + 2] = vCenter.z;
            box.ext(vCenter.x+points.get(index).x, points.get(index).y+vCenter.y, vCenter.z);
            indices[index] = index;
        }
        mMesh.setVertices(vertices);
        mMesh.setIndices(indices);
	}

	@Override
	public void render(GL11 gl, float mLineWidth, Color aColor) {
	    gl.glLineWidth(mLineWidth);
		gl.glColor4f(aColor.r, aColor.g, aColor.b, aColor.a);
		mMesh.render(GL10.GL_LINE_STRIP, 0, mMesh.getNumVertices());
	}
	
	@Override
	public ArrayList<Vector3> getPoints() {
        ArrayList<Vector3> result = new ArrayList<Vector3>();
        result.add(box.min);
        result.add(box.max);
        return result;
	}
    @Override
    public void dispose() {
        mMesh.dispose();
    }
	

}
