/*
 * Draws a program's scene in a libGDX window and lets the user inspect it with a camera that
 * switches between an orbiting perspective view and a flat orthographic view. A small gizmo of
 * red, green and blue axis lines with X/Y/Z labels sits in the top-right corner and shows the
 * current view direction. The inner input processor turns keys, drags and two-finger pinches into
 * move and zoom calls on the active camera wrapper. Each wrapper rebuilds its libGDX camera from
 * scratch, sized to the program's bounding box, and updateAxisCamera then re-aims the gizmo
 * camera. mProgram must be a Program and be assigned before create, and render relies on resize
 * having set axisViewport.
 */
package de.drarador;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import de.drarador.models.Program;
import de.drarador.shapes.MyLine;
import de.drarador.shapes.MyShape;

import java.util.ArrayList;
import java.util.Locale;

public class Game implements ApplicationListener {
	public static int SCREEN_WIDTH = 800;
	public static int SCREEN_HEIGHT = 480;
	/**
	 * Holds 50 only until the first resize, which sets it to a tenth of the window height.
	 */
	public static int axisViewPortSize = 50;

	/**
	 * Three lines of length 0.6 from the origin along X, Y and Z. Index i matches axisColors and
	 * axisLabels.
	 */
	public ArrayList<MyShape> mAxes;
	private ArrayList<Color> axisColors;
	BitmapFont font;
	/**
	 * Read only in create, so it must be set before create to take effect.
	 */
	public boolean useSmallFont = false;
	public boolean useSmoothLines = false;
	/**
	 * Square in the top-right corner where the gizmo is drawn. It is created in resize.
	 */
	private Rectangle axisViewport;
	private String[] axisLabels = { "X", "Y", "Z" };
	/**
	 * Receives zoom divided by (zoomMax - zoomMin) from the wrappers. Only a listener set before a
	 * wrapper is built sees that wrapper's initial value.
	 */
	public ZoomListener zoomListener;

	protected InputProcessor mInputProcessor;
	protected CameraManager mCamera;

	/**
	 * The wrappers cast this to Program to read its boundingBox, so the cast and the read need it
	 * assigned before create.
	 */
	public ProgramInterface mProgram;

	private SpriteBatch spriteBatch;
	boolean isPerspective;
	/**
	 * Window size from the last resize. Both are zero until then.
	 */
	float width;
	float height;

	private PerspectiveCamera cameraAxis;
	/**
	 * Scratch vector reused for each axis label. project overwrites it in place.
	 */
	private Vector3 vTempTextPos;

	public Game() {

	}

	@Override
	public void create() {
		// Each line is built once here, before any render call draws it.
		mAxes = new ArrayList<MyShape>();
		MyLine mAx1 = new MyLine(new Vector3(0,0,0),new Vector3(0.6f,0,0));
		mAx1.build();
		mAxes.add(mAx1);
		MyLine mAx2 = new MyLine(new Vector3(0,0,0),new Vector3(0,0.6f,0));
		mAx2.build();
		mAxes.add(mAx2);
		MyLine mAx3 = new MyLine(new Vector3(0,0,0),new Vector3(0,0,0.6f));
		mAx3.build();
		mAxes.add(mAx3);
		axisColors = new ArrayList<Color>();
		Color mc1 = new Color(1f,0f,0f,1f);
		Color mc2 = new Color(0f,1f,0f,1f);
		Color mc3 = new Color(0f,0f,1f,1f);
		axisColors.add(mc1);
		axisColors.add(mc2);
		axisColors.add(mc3);
		mInputProcessor = new MyInputProcessor();
		Gdx.app.getInput().setInputProcessor(mInputProcessor);

		// The constructor already runs updateCamera, which reads mProgram.
		mCamera = new Camera3DWrapper();
		isPerspective = true;
		if (useSmallFont)
			font = new BitmapFont(Gdx.files.internal("data/roboto_small.fnt"),
					Gdx.files.internal("data/roboto_small.png"), false);
		else
			font = new BitmapFont(Gdx.files.internal("data/roboto_normal.fnt"),
					Gdx.files.internal("data/roboto_normal.png"), false);

		// Each drawText call overwrites this color.
		font.setColor(0f, 0f, 0f, 1f);
		spriteBatch = new SpriteBatch();
		vTempTextPos = new Vector3();

		// width and height can still be zero here. resize calls updateCameras again with the real
		// size.
		updateCameras();
	}

	@Override
	public void dispose() {
		Utils.log("Game.dispose()");
		if (mAxes != null) {
			for (MyShape m : mAxes) {
				m.dispose();
			}
		}
		spriteBatch.dispose();
		mProgram.dispose();
		font.dispose();

	}

	@Override
	public void pause() {
		Utils.log("Game.pause()");

	}

	@Override
	public void render() {

		GL11 gl = Gdx.gl11;
		// update the screen

		gl.glViewport(0, 0, (int)width, (int)height);
		float deltatime = Gdx.graphics.getDeltaTime();
		gl.glClearColor(0.643f, 0.764f, 0.929f, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
		gl.glDisable(GL10.GL_CULL_FACE);

		if (useSmoothLines) {
			gl.glEnable(GL10.GL_LINE_SMOOTH); // Enable Anti Aliasing for
												// lines
			gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
			// polygon smooth hint
			gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
		}

		mCamera.applyCamera();

		// the frame time is given in seconds
		if (deltatime * 1000 < 50) {
			try {
				Thread.sleep((long) (50 - deltatime * 1000));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Alpha blending is needed for the 0.8-alpha coordinate text and anti-aliased lines.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glLineWidth(3f);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);

		// The program draws with the main camera applied above. It gets this Game so it can call
		// drawText and drawCoordinates.
		mProgram.render(gl, this);

		// Switch to the corner viewport and the gizmo camera. The 2D view shows only the X and Y
		// axes.
		gl.glViewport((int) axisViewport.x, (int) axisViewport.y,
				(int) axisViewport.width,(int) axisViewport.height);
		cameraAxis.apply(gl);

		int max = 3;

		if (mCamera instanceof Camera2DWrapper) {
			max = 2;
		}
		Color c;
		for (int i = 0; i < max; i++) {
			c = axisColors.get(i);
			((MyLine) mAxes.get(i)).render(gl, 2.0f, c);
		}

		// Labels are drawn by SpriteBatch in window coordinates, so the full-window viewport is
		// restored first. Each label sits at the tip (vEnd) of its axis line.
		gl.glViewport(0, 0, (int)width, (int)height);
		for (int i = 0; i < max; i++) {
			c = axisColors.get(i);
			MyLine mTempLine = (MyLine) mAxes.get(i);
			drawText(mTempLine.vEnd, c, axisLabels[i], cameraAxis, gl);
		}

		gl.glFlush();
	}

	public void drawCoordinates(Vector3 v) {
		drawCoordinates(v.x, v.y, v.z);
	}

	public void drawText(Vector3 v, String s) {
		drawText(v.x, v.y, v.z, s);
	}

	/**
	 * Projects a world point through the main camera to window pixels and draws the text 3 px up
	 * and right, in black at 0.8 alpha. The main camera is re-applied afterwards so further scene
	 * drawing in mProgram.render continues with its matrices.
	 */
	private void drawText(float x, float y, float z, String s) {
		spriteBatch.begin();

		Vector3 v3 = new Vector3(x, y, z);
		font.setColor(0f, 0f, 0f, 0.8f);
		mCamera.project(v3);

		font.draw(spriteBatch, s, v3.x + 3, v3.y + 3);
		spriteBatch.end();
		mCamera.applyCamera();
	}

	/**
	 * Passing axisViewport's offset and size to project maps the tip into the corner square, in
	 * window coordinates.
	 */
	private void drawText(Vector3 mTextPos, Color c, String s, Camera cam,GL11 gl) {
		vTempTextPos.set(mTextPos);
		spriteBatch.begin();
		font.setColor(c);

		cam.project(vTempTextPos,axisViewport.x,axisViewport.y,axisViewport.width,axisViewport.height);

		font.draw(spriteBatch, s, vTempTextPos.x, vTempTextPos.y);
		spriteBatch.end();
	}

	/**
	 * Locale.US keeps the decimal point a dot. For example, (2, -3.5, 0) gives "(2.0) (-3.5)
	 * (0.0)".
	 */
	public void drawCoordinates(float x, float y, float z) {
		String s = String.format(Locale.US, "(%.1f) (%.1f) (%.1f)", x, y, z);

		drawText(x, y, z, s);
	}

	/**
	 * Orthographic view looking down the Z axis. The visible width is the bounding box's X extent
	 * times zoom, and the height keeps the window's aspect ratio. A larger zoom shows more of the
	 * scene.
	 */
	class Camera2DWrapper implements CameraManager {

		public OrthographicCamera camera;
		private float cWidth;
		private float cHeight;
		private float zoomMin = 0.1f;
		private float zoomMax = 5f;
		private Vector3 vTranslateAmount = new Vector3(0, 0, 0);
		private Vector3 vTranslateX = new Vector3(1, 0, 0);
		private Vector3 vTranslateY = new Vector3(0, 1, 0);
		private Vector3 vTranslate = new Vector3(0, 0, 0);
		private float zoom = 3f;
		private Vector3 vPositionInit;
		private Vector3 vPosition;
		Rectangle glViewport2D;

		/**
		 * The listener is notified before the camera is built, using the default zoom of 3.
		 */
		public Camera2DWrapper() {

			if (zoomListener != null)
				zoomListener.zoomChanged((zoom / (zoomMax - zoomMin)));

			vPositionInit = new Vector3(0f, 0f, 3f);
			vPosition = vPositionInit.cpy();

			glViewport2D = new Rectangle(0.0f, 0.0f,
					width,height);
			updateCamera();
		}

		/**
		 * Clamps zoom to the range 0.1 to 5. For example, 4.95 + 0.1 becomes 5, and the listener
		 * receives 5 / 4.9, about 1.02.
		 */
		public void zoom(float amount) {

			zoom += amount;

			if (zoom <= zoomMin)
				zoom = zoomMin;
			else if (zoom > zoomMax)
				zoom = zoomMax;

			if (zoomListener != null)
				zoomListener.zoomChanged((zoom / (zoomMax - zoomMin)));
			updateCamera();
		}

		/**
		 * Drag deltas are halved, and x is negated so the view follows the finger horizontally.
		 */
		public void move(float x, float y) {
			panXYBy(-x / 2f, y / 2f);
			updateCamera();
		}

		/**
		 * Converts pixels to world units in proportion to the visible size and inversely to zoom.
		 * For example, dx 5, cWidth 300 and zoom 3 give 5/50*300/5/3 = 2.
		 */
		protected void panXYBy(float dx, float dy) {

			Utils.log("panning by %f, %f", dx, dy);
			vTranslateAmount.x += dx / 50f * cWidth / 5 / zoom;
			vTranslateAmount.y += dy / 50f * cHeight / 5 / zoom;
			updateCamera();
		}

		public void updateCamera() {
			vPosition = vPositionInit.cpy();
			Vector3 vpx = vTranslateX.cpy();
			vpx.scale(vTranslateAmount.x, vTranslateAmount.x, vTranslateAmount.x);
			Vector3 vpy = vTranslateY.cpy();
			vpy.scale(vTranslateAmount.y, vTranslateAmount.y, vTranslateAmount.y);
			vTranslate = vpx.add(vpy);
			Utils.logV3("translate vector",vTranslate);
			
			BoundingBox bbox = ((Program) mProgram).boundingBox;
			// Falls back to a 100-unit cube when there is no box or min and max coincide within
			// 0.01.
			if (bbox == null || bbox.max.epsilonEquals(bbox.min, 0.01f))
				bbox = new BoundingBox(new Vector3(-50, -50, -50), new Vector3(
						50, 50, 50));

			float maxY = bbox.getMax().y - bbox.getMin().y;
			float maxZ = bbox.getMax().z - bbox.getMin().z;
			float maxX = bbox.getMax().x - bbox.getMin().x;

			float maxA = Math.max(maxY, maxX);
			float maxB = Math.max(maxA, maxZ);
			
			// For example, an X extent of 100 at zoom 3 gives cWidth 300. An 800x480 window then
			// gives cHeight 180.
			cWidth = maxX*zoom;
			cHeight = cWidth*height/width;
			glViewport2D.set(0.0f, 0.0f,width,height);
			
			// A new camera is made on each update. It sits at the pan offset in X and Y, at twice
			// the box's top Z, looking along -Z.
			camera = new OrthographicCamera(cWidth, cHeight);
			camera.near = 0.01f;
			camera.far = 100520f;
			camera.translate(vTranslate.x, vTranslate.y, bbox.getMax().z*2);
			
			camera.update();

		}

		/**
		 * Sets the full-window viewport before loading the camera matrices.
		 */
		public void applyCamera(){
			GL11 gl = Gdx.gl11;
			// specify the viewport first
			gl.glViewport((int) glViewport2D.x, (int) glViewport2D.y,
					(int) glViewport2D.width,(int) glViewport2D.height);

			// then specify the projection matrix to use
			
			camera.apply(gl);
		}
		
		@Override
		public void toggleMode() {
		}

		@Override
		public int getMode() {
			return MODE_NONE;
		}

		@Override
		public void unproject(Vector3 v) {
			camera.unproject(v);
		}

		@Override
		public void project(Vector3 v) {
			camera.project(v);
		}

		/**
		 * vPosition is always reset to (0,0,3), so the gizmo camera always looks straight down Z
		 * in this mode.
		 */
		@Override
		public Vector3 getPosition() {
			return vPosition.cpy();
		}

		@Override
		public Camera getCamera() {
			return camera;
		}

		/**
		 * Maps a fraction onto zoom without clamping. It is the inverse of the value sent to
		 * zoomListener. For example, f 0.5 gives 2.45.
		 */
		@Override
		public void setZoom(float f) {
			zoom = (zoomMax - zoomMin) * f;
			updateCamera();
		}
		
	}

	/**
	 * Orbit camera around the bounding-box centre. rotationX tilts about X and is kept strictly
	 * between 0 and 180, while rotationY spins about Z without limit. The distance is twice the
	 * largest box extent, and the field of view is 60 times zoom degrees.
	 */
	class Camera3DWrapper implements CameraManager {
		public PerspectiveCamera camera;
		int cameraMode = MODE_ROTATE;
		private float rotationX = 0;
		private float rotationY = 0;
		/**
		 * Limited to the range 0.1 to 2, which gives a field of view from 6 to 120 degrees.
		 */
		private float zoom = 1f;
		private float zoomMax = 2f;
		private float zoomMin = 0.1f;
		private float initAngle;
		private float initDist;
		private Vector3 vTranslateAmount = new Vector3(0, 0, 0);
		private Vector3 vTranslateX = new Vector3(1, 0, 0);
		private Vector3 vTranslateY = new Vector3(0, 1, 0);
		private Vector3 vTranslateXTemp = new Vector3();
		private Vector3 vTranslateYTemp = new Vector3();
		private Vector3 vTranslate = new Vector3(0, 0, 0);
		private Matrix4 mRotation = new Matrix4();
		private Vector3 vTranslateInit = new Vector3();
		private Vector3 vPositionInit;
		private Vector3 vPosition;
		BoundingBox defaultBox;

		private Vector3 vAxisX;
		private Vector3 vAxisZ;

		private Quaternion qx;
		private Quaternion qz;

		/**
		 * Starts tilted 45 degrees, and the listener is notified only after the camera exists.
		 */
		public Camera3DWrapper() {
			rotationX = 45f;
			vPositionInit = new Vector3();
			vPosition = new Vector3();
			defaultBox = new BoundingBox(
					new Vector3(-50, -50, -50),
					new Vector3(50, 50, 50));

			vAxisX = new Vector3(1f, 0f, 0f);
			vAxisZ = new Vector3(0f, 0f, 1f);
			qx = new Quaternion(vAxisX, 0f);
			qz = new Quaternion(vAxisZ, 0f);

			updateCamera();

			if (zoomListener != null)
				zoomListener.zoomChanged((zoom / (zoomMax - zoomMin)));
		}

		public void zoom(float amount) {

			zoom += amount;

			if (zoom <= zoomMin)
				zoom = zoomMin;
			else if (zoom > zoomMax)
				zoom = zoomMax;

			if (zoomListener != null)
				zoomListener.zoomChanged((zoom / (zoomMax - zoomMin)));
			updateCamera();
		}

		/**
		 * In rotate mode, vertical drag tilts and horizontal drag spins. Otherwise the drag pans.
		 * Deltas are halved in both cases.
		 */
		public void move(float x, float y) {
			if (cameraMode == MODE_ROTATE)
				rotateXY(-y / 2f, -x / 2f);
			else
				panXYBy(-x / 2f, y / 2f);

			updateCamera();
		}

		/**
		 * vTranslate is recomputed only in move mode, so the last pan offset persists after
		 * switching back to rotate.
		 */
		public void toggleMode() {

			if (cameraMode == MODE_MOVE)
				cameraMode = MODE_ROTATE;
			else
				cameraMode = MODE_MOVE;
			this.updateCamera();

		}

		/**
		 * Clamping to 0.1 and 179 keeps the tilt off both poles.
		 */
		protected void rotateXY(float x, float y) {
			this.rotationX += x;
			this.rotationY += y;

			if (rotationX >= 180)
				rotationX = 179f;
			if (rotationX <= 0)
				rotationX = 0.1f;
			updateCamera();
		}

		/**
		 * Pan step scales with scene size and zoom squared. For example, initDist 100, dx 5 and
		 * zoom 1 add 5 units.
		 */
		protected void panXYBy(float dx, float dy) {

			Utils.log("panning by %f, %f", dx, dy);
			vTranslateAmount.x += initDist * dx * zoom * zoom / 100;
			vTranslateAmount.y += initDist * dy * zoom * zoom / 100;
			updateCamera();
		}

		public void updateCamera() {

			BoundingBox bbox = ((Program) mProgram).boundingBox;
			if (bbox == null || bbox.max.epsilonEquals(bbox.min, 0.01f))
				bbox = defaultBox;

			float maxY = bbox.getMax().y - bbox.getMin().y;
			float maxZ = bbox.getMax().z - bbox.getMin().z;
			float maxX = bbox.getMax().x - bbox.getMin().x;

			float maxA = Math.max(maxY, maxX);
			// With the default box, initDist is 100 and the camera orbits at distance 200.
			initDist = Math.max(maxA, maxZ);

			vTranslateInit.x = (bbox.getMax().x + (bbox.getMin().x)) / 2;
			vTranslateInit.y = (bbox.getMax().y + (bbox.getMin().y)) / 2;
			vTranslateInit.z = (bbox.getMax().z + (bbox.getMin().z)) / 2;
			initAngle = 60f;
			
			vPositionInit.set(0f, 0f, initDist * 2);

			vPosition.set(vPositionInit);

			// set is called before mul because mul changes qz in place. The combined rotation (Z
			// by rotationY, then X by rotationX) turns the offset (0,0,2*initDist).
			qz.set(vAxisZ, rotationY);
			qx.set(vAxisX, rotationX);
			qz = qz.mul(qx);
			qz.toMatrix(mRotation.val);

			vPosition.set(vPositionInit);
			vPosition.mul(mRotation);

			// Pan axes are rotated with the camera, so panning follows the screen rather than the
			// world axes.
			if (cameraMode == MODE_MOVE) {
				vTranslateXTemp.set(vTranslateX);
				vTranslateXTemp.mul(mRotation);
				vTranslateXTemp.scale(vTranslateAmount.x, vTranslateAmount.x,
						vTranslateAmount.x);
				vTranslateYTemp.set(vTranslateY);
				vTranslateYTemp.mul(mRotation);
				vTranslateYTemp.scale(vTranslateAmount.y, vTranslateAmount.y,
						vTranslateAmount.y);
				vTranslate = vTranslateXTemp.add(vTranslateYTemp);

			}
			// A new camera is made on each update, positioned at the rotated offset plus pan plus
			// box centre and looking at pan plus centre.
			camera = new PerspectiveCamera(initAngle * zoom, width, height);
			camera.rotate(90, 1f, 0f, 0f);

			camera.near = 0.01f;
			camera.far = 100520f;
			camera.translate(vPosition.x + vTranslate.x + vTranslateInit.x,
					vPosition.y + vTranslate.y + vTranslateInit.y, vPosition.z
							+ vTranslate.z + vTranslateInit.z);
			camera.lookAt(vTranslate.x + vTranslateInit.x, vTranslate.y
					+ vTranslateInit.y, vTranslate.z + vTranslateInit.z);

			camera.update();

			
		}

		/**
		 * Leaves the viewport as is. render and drawText have already set it to the full window.
		 */
		public void applyCamera(){
			GL11 gl = Gdx.gl11;
			camera.apply(gl);
		}
		
		@Override
		public int getMode() {
			return cameraMode;
		}

		public void unproject(Vector3 v) {
			camera.unproject(v);
		}

		public void project(Vector3 v) {
			camera.project(v);
		}

		/**
		 * Holds only the rotated offset, without pan or centre, which is what the gizmo needs for
		 * its direction.
		 */
		public Vector3 getPosition() {
			return vPosition.cpy();
		}

		public Camera getCamera() {
			return camera;
		}

		@Override
		public void setZoom(float f) {
			zoom = (zoomMax - zoomMin) * f;
			updateCamera();
		}

	};

	/**
	 * For example, 800x480 gives an axis square of 48 px at (732, 412), 20 px from the top and
	 * right edges. The SpriteBatch is recreated so it is built against the new window size.
	 */
	@Override
	public void resize(int aWidth, int aHeight) {
		width = aWidth;
		height = aHeight;

		GL11 gl = Gdx.gl11;
		gl.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);

		axisViewPortSize =  (int) (height/10);
		axisViewport = new Rectangle(width - axisViewPortSize-20, height - 20
				- axisViewPortSize, axisViewPortSize,
				axisViewPortSize);
		spriteBatch.dispose();
		spriteBatch = new SpriteBatch();

		updateCameras();

	}

	@Override
	public void resume() {
		Utils.log("Game.resume()");

	}

	/**
	 * Counts touches so that one finger drags the camera and two fingers pinch-zoom.
	 */
	private class MyInputProcessor implements InputProcessor {
		int numberOfFingers = 0;

		float lastDistance = 0;
		Vector3 vFinger1 = new Vector3();
		Vector3 vFinger2 = new Vector3();

		int fingerOnePointer;
		int fingerTwoPointer;

		/**
		 * Arrow keys move by 10 px, which becomes 5 after the halving in move. Returning false
		 * leaves the event unconsumed.
		 */
		@Override
		public boolean keyDown(int keycode) {

			if (keycode == Keys.ESCAPE) {
				Gdx.app.exit();
				return true;
			}

			if (keycode == Keys.LEFT) {
				mCamera.move(-10f, 0);
			}
			if (keycode == Keys.RIGHT) {
				mCamera.move(10f, 0);
			}
			if (keycode == Keys.UP) {
				mCamera.move(0, -10f);
			}
			if (keycode == Keys.DOWN) {
				mCamera.move(0, 10f);
			}
			if (keycode == Keys.M) {
				toggle2D3D();
			}
			updateAxisCamera();
			return false;
		}

		@Override
		public boolean keyTyped(char character) {
			return false;
		}

		/**
		 * Clears finger positions and the drag anchor so a mode switch does not jump.
		 */
		public void reset() {
			vFinger1 = new Vector3();
			vFinger2 = new Vector3();
			lastY = -1;
			lastX = -1;
		}

		/**
		 * Q switches between rotate and move, Z zooms in, and X zooms out.
		 */
		@Override
		public boolean keyUp(int keycode) {
			Utils.log("key pressed %d", keycode);
			if (keycode == Keys.Q) {
				reset();
				mCamera.toggleMode();

			}

			if (keycode == Keys.Z) {
				mCamera.zoom(-0.1f);
			}

			if (keycode == Keys.X) {
				mCamera.zoom(0.1f);
			}

			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			return false;
		}

		@Override
		public boolean scrolled(int amount) {
			return false;
		}

		/**
		 * -1 means no anchor yet, so the first drag event after a touch only records its position.
		 */
		int lastX = -1;
		int lastY = -1;
		boolean isZooming = false;

		/**
		 * The second finger starts a pinch and stores the starting distance. Touches beyond two
		 * are counted but not tracked.
		 */
		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {

			lastY = -1;
			lastX = -1;

			numberOfFingers++;
			if (numberOfFingers == 1) {
				fingerOnePointer = pointer;
				vFinger1.set(x, y, 0);
				isZooming = false;
			} else if (numberOfFingers == 2) {
				fingerTwoPointer = pointer;
				vFinger2.set(x, y, 0);
				isZooming = true;

				float distance = vFinger1.dst(vFinger2);
				lastDistance = distance;
			}

			return false;
		}

		/**
		 * In a pinch, fingers moving apart lower zoom by a fixed 0.01 per event and closing raises
		 * it, however far they move. A single-finger drag moves by the pixel change since the last
		 * event, unless a pinch happened and no new first touch has cleared isZooming.
		 */
		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			if (numberOfFingers == 2) {

				if (pointer == fingerOnePointer)
					vFinger1.set(x, y, 0);

				if (pointer == fingerTwoPointer)
					vFinger2.set(x, y, 0);

				float distance = vFinger1.dst(vFinger2);
				float change = (float) distance / lastDistance;

				if (lastDistance > distance)
					mCamera.zoom(0.01f);
				else if (lastDistance < distance)
					mCamera.zoom(-0.01f);

				lastDistance = distance;

			} else {
				if (lastX != -1 && lastY != -1) {
					if (!isZooming)
						mCamera.move(x - lastX, y - lastY);
				}
			}
			lastX = x;
			lastY = y;

			updateAxisCamera();

			return false;
		}

		/**
		 * The count never goes below zero. When it reaches zero the drag anchor is cleared.
		 */
		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			Vector3 vTouch;
			if (numberOfFingers == 1) {
				vTouch = new Vector3(x, y, 0);
			}
			numberOfFingers--;
			if (numberOfFingers <= 0) {
				numberOfFingers = 0;
				lastY = -1;
				lastX = -1;
			}

			lastDistance = 0;
			updateAxisCamera();
			return false;
		}

	}

	/**
	 * A new wrapper is created on each switch, so rotation, pan and zoom reset to their defaults.
	 */
	public void toggle2D3D() {
		if (isPerspective) {
			mCamera = new Camera2DWrapper();
			isPerspective = false;
		} else {
			mCamera = new Camera3DWrapper();
			isPerspective = true;
		}
		updateCameras();
	}

	public void updateCameras() {
		if (mCamera != null) {
			mCamera.updateCamera();
			updateAxisCamera();
		}
	}

	/**
	 * Places the gizmo camera one unit from the origin along the direction of the main camera's
	 * position and aims it at the origin, so the axes mirror the view. In 3D it gets the same
	 * 90-degree X pre-rotation as the main camera.
	 */
	public void updateAxisCamera() {
		if (mCamera != null) {
			Vector3 vTempAxisCamera = mCamera.getPosition();
			vTempAxisCamera.nor();
			cameraAxis = new PerspectiveCamera(80, axisViewPortSize,
					axisViewPortSize);
			cameraAxis.near = 0.1f;
			cameraAxis.far = 20.0f;
			
			if(mCamera instanceof Camera3DWrapper)
				cameraAxis.rotate(90, 1f, 0f, 0f);
			cameraAxis.translate(vTempAxisCamera.x, vTempAxisCamera.y,
					vTempAxisCamera.z);
			cameraAxis.lookAt(0, 0, 0);
			cameraAxis.update();
		}
	}
	
	/**
	 * Forwards a fraction in the same scale as zoomListener's values.
	 */
	public void setZoom(float f){
		if( mCamera != null){
			mCamera.setZoom(f);
		}
	}

};
