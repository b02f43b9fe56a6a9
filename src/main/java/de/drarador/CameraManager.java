/*
 * Declares the contract for owning a libGDX Camera and driving it: switching modes, zooming,
 * panning by screen deltas, and converting points with project and unproject.
 */
package de.drarador;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

public interface CameraManager {
	/**
	 * The mode constants are plain ints, with MODE_NONE negative and the active modes positive.
	 */
	public static final int MODE_NONE   = -1;
	public static final int MODE_ROTATE =  1;
	public static final int MODE_MOVE   =  2;

	public abstract Camera    getCamera();
	public abstract Vector3   getPosition();
	public abstract int       getMode();
	public abstract void      toggleMode();
	public abstract void      applyCamera();
	public abstract void      updateCamera();
	public abstract void      setZoom(float amount);
	public abstract void      zoom(float amount);
	public abstract void      move(float dx, float dy);
	public abstract void      project(Vector3 vec);
	public abstract void      unproject(Vector3 vec);
}
