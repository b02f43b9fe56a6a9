/*
 * Draws an axis-aligned box spanned by two opposite corners as six filled faces with outlines. The
 * constructor copies the corners, and build writes eight corner vertices and 24 indices into a
 * fresh mesh. render and getPoints read that mesh, so build must run before either of them and
 * again after vStart or vEnd change.
 */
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

/**
 * Cuboid spanned by the corners vStart and vEnd.
 */
public class MyCuboid extends MyShape {
    
    // Properties
    public static float lineWidth = 1.0f;
    public Vector3 vStart, vEnd; 
    protected Mesh mMesh;
    
    /**
     * Create a MyCuboid for rendering from vStartA til vEndA
     * @param vStartA
     * @param vEndA
     */
    public MyCuboid(Vector3 vStartA, Vector3 vEndA) {
        vStart  = vStartA.cpy();
	    vEnd    = vEndA.cpy();
    }
    
	@Override
	public void render(GL11 gl, float mLineWidth, Color aColor) {
	    gl.glLineWidth(mLineWidth);
		gl.glColor4f(aColor.r, aColor.g, aColor.b, aColor.a);
		// Identical corners give an empty box and nothing is drawn; a difference in any one axis
		// is enough to draw it.
		if (vStart.x!=vEnd.x || vStart.y!=vEnd.y || vStart.z!=vEnd.z) {
		    // render cuboid
		    gl.glLineWidth(mLineWidth);
	        gl.glColor4f(aColor.r, aColor.g, aColor.b, aColor.a);
	        gl.glPolygonMode(GL10.GL_FRONT, GL10.GL_FILL);
	        for (int i=0; i<6; i++) {
                // Each face uses four consecutive indices, so face i starts at index offset i*4.
                mMesh.render(GL10.GL_TRIANGLE_FAN, i*4, 4); // faces
	        }
            // Outlines use a fixed translucent light grey, not the given color.
            gl.glColor4f(0.8f, 0.8f, 0.8f, 0.3f);
	        for (int i=0; i<6; i++) {
    	        mMesh.render(GL10.GL_LINE_LOOP, i*4, 4); // outline
	        }
		}
	}
	
	@Override
	public void build() {
        if (this.mMesh != null) {
            this.mMesh.dispose();
            this.mMesh = null;
        }
		this.mMesh = new Mesh(true, 8, 24, new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));
		// The vertices of the Mesh; the 8 corners
        mMesh.setVertices(new float[] { vStart.x, vStart.y, vStart.z, 
                                        vEnd.x,   vStart.y, vStart.z, 
                                        vEnd.x,   vStart.y, vEnd.z, 
                                        vStart.x, vStart.y, vEnd.z, 
                                        vStart.x, vEnd.y,   vStart.z, 
                                        vEnd.x,   vEnd.y,   vStart.z, 
                                        vEnd.x,   vEnd.y,   vEnd.z, 
                                        vStart.x, vEnd.y,   vEnd.z });
        // 6 sides, four indices each
		mMesh.setIndices(new short[] { 0, 1, 2, 3, 4, 5, 6, 7, 1, 5, 6, 2, 2, 3, 7, 6, 0, 4, 7, 3, 0, 1, 5, 4 });
	}
	@Override
	public ArrayList<Vector3> getPoints() {
		// Reads the eight corners back out of the mesh, three floats per vertex.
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
