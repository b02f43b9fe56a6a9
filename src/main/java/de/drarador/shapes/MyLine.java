package de.drarador.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public class MyLine extends MyShape {
    
    // Properties
    public static float lineWidth = 1.0f;
    public Vector3 vStart, vEnd; 
    protected Mesh mMesh;
    
    /**
     * Create a MyLine for rendering and from vStartA til vEndA
     * @param vStartA
     * @param vEndA
     */
    public MyLine(Vector3 vStartA, Vector3 vEndA) {
        vStart  = vStartA.cpy();
	    vEnd    = vEndA.cpy();
    }
    
	@Override
	public void render(GL11 gl, float mLineWidth, Color aColor) {
	    gl.glLineWidth(mLineWidth);
		gl.glColor4f(aColor.r, aColor.g, aColor.b, aColor.a);
		if (vStart.x!=vEnd.x || vStart.y!=vEnd.y || vStart.z!=vEnd.z) {
	        mMesh.render(GL10.GL_LINES, 0, 2); // Pair of vertices start-end start-end ...
		}
	}
	
	@Override
	public void build() {
        if (this.mMesh != null) {
            this.mMesh.dispose();
            this.mMesh = null;
        }
		this.mMesh = new Mesh(true, 2, 2, 
				new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));
		mMesh.setVertices(new float[] { 
		        vStart.x, vStart.y, vStart.z, 
		        vEnd.x,   vEnd.y,   vEnd.z });
		// The vertices of the Mesh
		// Define the line to be drawn
		mMesh.setIndices(new short[] { 0, 1 } );
		// The indices for the vertices that we will get.
	}
	@Override
	public ArrayList<Vector3> getPoints() {
		float[] vertices = new float[mMesh.getNumVertices()*3];
        ArrayList<Vector3> result = new ArrayList<Vector3>();
		mMesh.getVertices(vertices);
		for (int i=0; i*3<vertices.length; i++) {
	            result.add(new Vector3(vertices[i*3], vertices[i*3+1], vertices[i*3+2]));
		}
		return result;
	}
	@Override
    public void dispose() {
        mMesh.dispose();
    }
}
