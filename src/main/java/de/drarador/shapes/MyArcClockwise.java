/*
 * Builds and draws a clockwise arc around a middle point as a line strip mesh. The constructor
 * copies the three points. build() turns them into vertices, replaces any earlier mesh and refits
 * the bounding box. render() and dispose() use the mesh that build() creates, and getPoints()
 * reads the box it fills, so build() must run first. Between start and end, z is interpolated
 * linearly along the sweep.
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
 * Arc (clockwise)
 */
public class MyArcClockwise extends MyShape {
    
    // Properties
    public static float lineWidth = 1.0f;
    public Vector3 vMid, vStart, vEnd;
    public BoundingBox box;
    protected Mesh mMesh;
    
    /**
     * Inputs are copied with cpy(), so the caller can reuse or change its vectors without
     * affecting the arc.
     */
    public MyArcClockwise(Vector3 vStartA, Vector3 vMidA, Vector3 vEndA) {
        vMid    = vMidA.cpy();
        vStart  = vStartA.cpy();
        vEnd    = vEndA.cpy();
        box = new BoundingBox();
    }
	@Override
	public void render(GL11 gl, float mLineWidth, Color aColor) {
	    gl.glLineWidth(mLineWidth);
		gl.glColor4f(aColor.r, aColor.g, aColor.b, aColor.a);
		mMesh.render(GL10.GL_LINE_STRIP, 0, mMesh.getNumVertices());
	}
	@Override
	public void build() {
        // Disposing the previous mesh releases its GPU buffers, which lets build() be called again
        // after the points change.
        if (mMesh != null) {
            mMesh.dispose();
            mMesh = null;
        }
        // The box is reset so a rebuild does not keep the extents of an earlier arc.
        box.clr();
        ArrayList<Vector3> points = new ArrayList<Vector3>();
        
        // Translate center of axis to (0,0)
        Vector3 vTranslate = new Vector3(vMid.x, vMid.y, 0.0f);
        // Only x and y are shifted; z is not translated but interpolated separately below.
        vTranslate.mul(-1.0f);
        
        Vector3 vTranslatedStart = new Vector3(vStart.x, vStart.y, vStart.z);
        vTranslatedStart.add(vTranslate);
        
        Vector3 vTranslatedEnd = new Vector3(vEnd.x, vEnd.y, vEnd.z);
        vTranslatedEnd.add(vTranslate);
        
        // Calculate angles/len
        Vector2 vStart2d = new Vector2(vTranslatedStart.x, vTranslatedStart.y);
        Vector2 vEnd2d   = new Vector2(vTranslatedEnd.x, vTranslatedEnd.y);
        // The radius comes from the start point only: every intermediate point lies on that
        // circle, while the end point is appended exactly as given.
        float radiusStart= vStart2d.len();
        float angleStart = vStart2d.angle(); // calculate angle
        float angleEnd   = vEnd2d.angle();   // calculate angle
        // Vector2.angle() gives degrees in [0, 360), measured counterclockwise. The sweep counts
        // downward, so the start must exceed the end. For example, start 0 and end 90 becomes 360
        // down to 90, a 270-degree sweep. Equal angles produce a full circle.
        if (angleEnd >= angleStart) {
            angleStart+=360.f; // always clockwise
        }
        float angleCurrent = angleStart;
        float angleStep = 8.0f;
        
        // add start
        points.add(vTranslatedStart);

        // add arc points
        while (angleCurrent-angleStep>angleEnd) {
            angleCurrent-=angleStep;
            float x = radiusStart * MathUtils.cosDeg(angleCurrent);
            float y = radiusStart * MathUtils.sinDeg(angleCurrent);
            // The fraction of the sweep covered so far is 0 at the start angle and 1 at the end
            // angle, so z moves linearly from vStart.z to vEnd.z.
            float z = vStart.z+(vEnd.z-vStart.z)*(1.0f-((angleCurrent-angleEnd)/(angleStart-angleEnd)));
            Vector3 vNext = new Vector3(x, y, z);
            points.add(vNext);
        }
        if (angleCurrent<angleEnd) {
            float x = radiusStart * MathUtils.cosDeg(angleEnd);
            float y = radiusStart * MathUtils.sinDeg(angleEnd);
            Vector3 vNext = new Vector3(x, y, vEnd.z);
            points.add(vNext);
        }
        // add end
        points.add(vTranslatedEnd);
        
        // create mesh
        mMesh = new Mesh(true, points.size(), points.size(), 
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));

        // There is one index per point, in order, so render() joins consecutive points as a line
        // strip.
        float[] vertices = new float[points.size() * 3]; 
        short[] indices = new short[points.size()];
        for (short i = 0; i < points.size(); i++) {
            // translate back
            vertices[i*3 + 0] = points.get(i).x+vMid.x;
            vertices[i*3 + 1] = points.get(i).y+vMid.y;
            vertices[i*3 + 2] = points.get(i).z;
            box.ext(vMid.x+points.get(i).x, vMid.y+points.get(i).y, points.get(i).z);
            indices[i] = i;
        }
        mMesh.setVertices(vertices);
        mMesh.setIndices(indices);
	}
	@Override
	public ArrayList<Vector3> getPoints() {
	    ArrayList<Vector3> result = new ArrayList<Vector3>();
	    // These are the box's own min and max vectors, not copies, so changing them alters the
	    // arc's bounding box.
	    result.add(box.min);
        result.add(box.max);
	    return result;
	}
    @Override
    public void dispose() {
        mMesh.dispose();
    }

}
