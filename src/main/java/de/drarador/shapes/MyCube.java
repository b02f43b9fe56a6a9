/*
 * Draws the wireframe of an axis-aligned cube centred on mCenter, reaching mScale along each axis
 * in both directions. build() writes eight corners and six four-index face outlines into a new
 * mesh. It uses mCenter and mScale as they are at that moment, so changing either needs another
 * build(). render(), getPoints() and dispose() all use that mesh and need build() first.
 */
package de.drarador.shapes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public class MyCube extends MyShape {
    
    protected Mesh mMesh;
    
	@Override
	public void render(GL11 gl, float mLineWidth, Color aColor) {
	    gl.glLineWidth(mLineWidth);
		gl.glColor4f(aColor.r, aColor.g, aColor.b, aColor.a);
		// Only the first four outlines are drawn: the faces at z = -mScale, z = +mScale, x =
		// -mScale and x = +mScale. Together they cover all twelve edges, so the last two groups
		// (the y faces) would only repeat edges.
		for (int i = 0; i < 4; i++) {
			mMesh.render(GL10.GL_LINE_LOOP, i*4, 4); // closed outline of four vertices
		}
	}
	
	@Override
	public void build() {
        if (this.mMesh != null) {
            this.mMesh.dispose();
            this.mMesh = null;
        }
        // Capacity matches the arrays set below. Corners 0 to 3 lie at z offset -mScale and 4 to 7
        // at +mScale. Each ring runs (-,+), (+,+), (+,-), (-,-) in x and y.
        this.mMesh = new Mesh(true, 8, 24, 
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE));

        // the 8 corners of the cube
        mMesh.setVertices(new float[] { 
                mScale*-1.0f + mCenter.x,  mScale*1.0f + mCenter.y,  mScale*-1.0f + mCenter.z, 
                mScale*1.0f  + mCenter.x,  mScale*1.0f + mCenter.y,  mScale*-1.0f + mCenter.z, 
                mScale*1.0f  + mCenter.x,  mScale*-1.0f + mCenter.y, mScale*-1.0f + mCenter.z, 
                mScale*-1.0f + mCenter.x,  mScale*-1.0f + mCenter.y, mScale*-1.0f + mCenter.z, 
                mScale*-1.0f + mCenter.x,  mScale*1.0f + mCenter.y,  mScale*1.0f  + mCenter.z, 
                mScale*1.0f  + mCenter.x,  mScale*1.0f + mCenter.y,  mScale*1.0f  + mCenter.z, 
                mScale*1.0f  + mCenter.x,  mScale*-1.0f + mCenter.y, mScale*1.0f  + mCenter.z, 
                mScale*-1.0f + mCenter.x,  mScale*-1.0f + mCenter.y, mScale*1.0f  + mCenter.z });
        // four indices per line loop
        mMesh.setIndices(new short[] { 0, 1, 2, 3, 4, 5, 6, 7, 4, 0, 3, 7, 1, 5, 6, 2, 4, 5, 1, 0, 7, 6, 2, 3 });
	}
	
    @Override
    public void dispose() {
        mMesh.dispose();
    }

	@Override
	public ArrayList<Vector3> getPoints() {
		// Reads the eight corners back from the mesh, three floats each, so the result reflects
		// mCenter and mScale as of the last build().
		float[] vertices = new float[mMesh.getNumVertices()*3];
        ArrayList<Vector3> result = new ArrayList<Vector3>();
		mMesh.getVertices(vertices);
		for (int i=0; i*3<vertices.length; i++) {
	            result.add(new Vector3(vertices[i*3], vertices[i*3+1], vertices[i*3+2]));
		}
		return result;
	}

}
