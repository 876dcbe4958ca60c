/*
 * Draws each frame of a GLSurfaceView in three passes: a perspective pass in which registered
 * layers visit a shared Renderer, an orthographic pass that draws visible sprites as textured
 * quads in density-scaled units, and a pass over overlays. Effects are advanced by the elapsed
 * frame time before drawing, and an optional orientation sensor tilts the 3D view. A fair lock,
 * also exposed through getLock, is held from the effects pass through the overlays and by the
 * texture, effect and reset methods. Projection, lighting and fog are set up on surface creation
 * or resize.
 */
package app.engine;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;

import app.engine.scene.Tickable;

import com.tortatec.game.OrientationSensor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {

	/**
	 * Reloaded into each new GL context in onSurfaceCreated, and cleared by reset(true).
	 */
	TextureManager textures;
	Context context;

	/**
	 * Surface size in pixels from onSurfaceChanged; it bounds the orthographic sprite projection.
	 */
	private int width, height;
	/**
	 * Fair, so threads waiting on it acquire it in arrival order.
	 */
	private ReentrantLock lock = new ReentrantLock(true);
	
	/**
	 * Uptime in ms up to which frame time has been consumed; set in onSurfaceCreated so the first
	 * frame measures from surface creation.
	 */
	private int lastTime;
	private ArrayList layers;

	/**
	 * Passed to every layer's accept, then flushed and cleared once per frame after all layers.
	 */
	private Renderer stage;
	private Transformable camera;

	private OrientationSensor orientationSensor;
	private float orientation[];
	/**
	 * Smoothed tilt, kept within [-1, 1] and eased toward orientation[1] each frame.
	 */
	private float angle;

	private LinkedList effects;
	/**
	 * Drawn in list order in the sprite pass; spriteAt searches in the same order.
	 */
	private LinkedList sprites;
	private boolean effectsEnabled;

	private ShortBuffer indexBuffer;
	private IntBuffer texCoordBuffer;

	private boolean lightingEnabled;

	private ArrayList overlays;

	private boolean fogEnabled;
	private int fogMode;
	private float fogDensity;
	private float fogStart;
	private float fogEnd;
	private float fogColor[];

	@Override
	public void onDrawFrame(GL10 gl) {

		int time = (int) SystemClock.uptimeMillis();
		// Example: frames at 1000 and 1045 ms give dt 45, which becomes 60, and lastTime advances
		// by 60 rather than to the current time; a dt of exactly 40 also becomes 60, because the
		// test is only dt > 20.
		int dt = (time - lastTime);
		if (dt > 20)
			dt = (dt / 20) * 20 + 20; // round long frames up to the next multiple of 20 ms
		lastTime += dt;

		/**
		 * setup scene
		 */
		gl.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);	
		gl.glMatrixMode(GLES10.GL_MODELVIEW);
		gl.glLoadIdentity();
	

		if (orientationSensor != null) {
			
			orientation = orientationSensor.getOrientation();
			// Closes dt/200 of the remaining gap: at dt 20 the angle covers one tenth of the way
			// to the sensor value.
			angle += ((orientation[1] - angle) / 200.0f) * dt;
			if (angle > 1.0f)
				angle = 1.0f;
			if (angle < -1.0f)
				angle = -1.0f;
			
			// 57.295 converts the clamped value from radians to degrees, so the tilt stays within
			// about 57 degrees either way around the viewing axis.
			gl.glRotatef(angle * 57.295f, 0, 0, -1);
		}
		// Applied after the tilt, so the camera transform works inside the tilted frame.
		camera.applyTransform(gl);

		// Set before the layer pass so accept calls work with this frame's GL.
		stage.setGL(gl);

		lock.lock();
		/**
		 * update effects
		 */
		if (effectsEnabled) {
			// Every effect gets the same dt before anything is drawn.
			for (Object e : effects)
				((Tickable) e).advance(dt);
		}
		
		/**
		 * render layers
		 */
		for (Object o : layers) {
			((Renderable) o).accept(stage);
		}

		// Called once, after every layer has visited stage; clearQueue follows so the next frame
		// starts with an empty stage.
		stage.flush();
		stage.clearQueue();

		/**
		 * setup blending, texturing and disable certain states
		 */

		gl.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		// Sprites are flat and unlit, and with depth testing and culling off, list order alone
		// decides which sprite covers another.
		gl.glShadeModel(GLES10.GL_FLAT);
		gl.glDisable(GLES10.GL_LIGHTING);
		gl.glEnable(GLES10.GL_TEXTURE_2D);
		gl.glDisable(GLES10.GL_CULL_FACE);
		gl.glDisable(GLES10.GL_DEPTH_TEST);

		/**
		 * setup view (location and orientation) for sprite rendering (flat ortho
		 * view)
		 */

		gl.glMatrixMode(GLES10.GL_PROJECTION);
		// Saves the perspective projection from onSurfaceChanged; it is popped again after the
		// sprite pass.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// One unit per pixel, origin at the bottom-left, y pointing up.
		gl.glOrthof(0, width, 0, height, 0f, 1.0f);
		gl.glMatrixMode(GLES10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

		// Sprite coordinates are in density-independent units: at density 2 a sprite at x 10 lands
		// on pixel 20.
		gl.glScalef(Sprite.density, Sprite.density, 1.0f);

		/**
		 * render sprites
		 */
		Sprite sprite;
		for (Object o : sprites) {

			sprite = (Sprite) o;
		
			if(!sprite.isVisible())
				continue;
			
			// Pushed and popped per sprite so one sprite's transform never carries over to the
			// next.
			gl.glPushMatrix();

			// Translate first, then scale and rotate, so each sprite scales and turns around its
			// pivot, which setPivot puts at the quad's local origin.
			gl.glTranslatef(sprite.getX(), sprite.getY(), sprite.getZ());

			if (sprite.isScaled())
				gl.glScalef(sprite.getScaleX(), sprite.getScaleY(), 1.0f);

			if (sprite.isRotated()) {
				Vec3 axis = sprite.getAxis();
				gl.glRotatef(sprite.getRotation(), axis.x, axis.y, axis.z);
			}
			if (sprite.isBlended()) {
				gl.glEnable(GLES10.GL_BLEND);
			} else {
				gl.glDisable(GLES10.GL_BLEND);
			}
			Color color = sprite.getColor();
			// With the default texture environment this color multiplies the texture, so alpha
			// below 1 fades a blended sprite.
			gl.glColor4f(color.red, color.green, color.blue, color.alpha);

			// Every sprite shares the same 16.16 fixed-point texture coordinates.
			gl.glTexCoordPointer(2, GLES10.GL_FIXED, 0, texCoordBuffer);

			gl.glBindTexture(GLES10.GL_TEXTURE_2D, sprite.getTexture().id);
			gl.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GLES10.GL_FIXED, 0, sprite.vertices);

			// Six indices make triangles 0-1-2 and 2-3-0, covering the four corners.
			gl.glDrawElements(GLES10.GL_TRIANGLES, 6,
					GLES10.GL_UNSIGNED_SHORT, indexBuffer);
			gl.glPopMatrix();
		}

		/**
		 * Reset GL state for 3D rendering
		 */

		gl.glDisable(GLES10.GL_TEXTURE_2D);
		gl.glDisable(GLES10.GL_BLEND);
		gl.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		gl.glPopMatrix();
		// Restores the state that onSurfaceCreated set for the 3D pass.
		gl.glShadeModel(GLES10.GL_SMOOTH);
		gl.glEnable(GLES10.GL_DEPTH_TEST);
		if (lightingEnabled)
			gl.glEnable(GLES10.GL_LIGHTING);
		if (fogEnabled)
			gl.glEnable(GLES10.GL_FOG);

		gl.glMatrixMode(GLES10.GL_PROJECTION);
		// Pops the projection pushed before the sprite pass.
		gl.glPopMatrix();

		/**
		 * Overlays drawn here
		 */

		for (Object o : overlays) {
			((Carousel) o).draw(gl);
		}

		lock.unlock();
	}

	/**
	 * Makes no GL calls, so it can run before the surface exists; the shared buffers are built
	 * once here.
	 */
	public SceneRenderer(Context context) {

		textures = new TextureManager();
		overlays = new ArrayList();
		layers = new ArrayList();

		camera = new Camera();

		this.context = context;
		angle = 0.0f;
		stage = new Renderer();

		effects = new LinkedList();
		sprites = new LinkedList();
		effectsEnabled = true;

		/**
		 * Construct the index buffer (two triangles per sprite quad)
		 */

		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(3 * 2 * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuffer.asShortBuffer();

		indexBuffer.put((short) 0);
		indexBuffer.put((short) 1);
		indexBuffer.put((short) 2);

		indexBuffer.put((short) 2);
		indexBuffer.put((short) 3);
		indexBuffer.put((short) 0);

		// Rewound so GL reads from the first index.
		indexBuffer.position(0);

		// 32 bytes hold eight 16.16 fixed-point values, one (s, t) pair per corner: (0,0), (1,0),
		// (1,-1), (0,-1), in the same corner order as Sprite.vertices.
		ByteBuffer dlb = ByteBuffer.allocateDirect(32);
		dlb.order(ByteOrder.nativeOrder());
		texCoordBuffer = dlb.asIntBuffer();

		texCoordBuffer.put(0 << 16);
		texCoordBuffer.put(0 << 16);
		texCoordBuffer.put(1 << 16);
		texCoordBuffer.put(0 << 16);
		texCoordBuffer.put(1 << 16);
		texCoordBuffer.put(-1 << 16);
		texCoordBuffer.put(0 << 16);
		texCoordBuffer.put(-1 << 16);

		texCoordBuffer.position(0);

		// disable lighting
		lightingEnabled = false;
		
		// set sprite density scaling factor
		Sprite.density =  context.getResources().getDisplayMetrics().density;     
		Sprite.inverseDensity = 1.0f/Sprite.density;
		
		// disable fog
		fogEnabled = false;
		
		// use linear fog
		fogMode = GLES10.GL_LINEAR;
		
		// default density
		fogDensity = 0.009f;
		
		// default fog range
		fogStart = 220.0f;
		// Fog fades in over 220 to 400 units; 400 is also the far clip plane set in
		// onSurfaceChanged.
		fogEnd = 400.0f;
		
		// default fog color black
		fogColor = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
	}

	/**
	 * Returns the first sprite in list order whose quad contains (x, y) in pixels, with y measured
	 * up from the bottom as in the ortho pass; edges don't count, and null means no hit. Example:
	 * at density 2, a 20×20 sprite at (50, 40) with pivot (10, 10) covers x 80..120 and y 60..100.
	 */
	public Sprite spriteAt(float x, float y) {

		for (Object o : sprites) {

			float left = (((Sprite) o).getX() - ((Sprite) o).originX)
					* Sprite.density;
			float bottom = (((Sprite) o).getY() - ((Sprite) o).originY)
					* Sprite.density;

			if (x > left
					&& x < (left + ((Sprite) o).getWidth() * Sprite.density)
					&& y > bottom
					&& y < (bottom + ((Sprite) o).getHeight() * Sprite.density)) {

				return ((Sprite) o);
			}
		}

		return null;
	}

	public void releaseTextures() {
		
		// Taken so textures are not released while a frame is being drawn.
		lock.lock();
		textures.releaseAll();
		lock.unlock();
	}

	public void addEffect(Tickable effect) {

		lock.lock();
		effects.add(effect);
		lock.unlock();
	}

	public void addLayer(Renderable layer) {

		layers.add(layer);
	}

	public void setCamera(Transformable camera) {

		this.camera = camera;
	}

	public void addOverlay(Overlay overlay) {

		overlays.add(overlay);
	}

	/**
	 * Appended last, so it draws over every sprite added earlier.
	 */
	public void addSprite(Sprite sprite) {

		sprite.setActive(true);
		sprites.add(sprite);
	}

	/**
	 * Passing null removes the tilt rotation from later frames.
	 */
	public void setOrientation(OrientationSensor orientationSensor) {
		this.orientationSensor = orientationSensor;
	}

	/**
	 * Textures are kept unless the flag is true; effects, sprites, layers and overlays are always
	 * emptied.
	 */
	public void reset(boolean textures) {

		lock.lock();
		if (textures)
			this.textures.clear();
		effects.clear();
		sprites.clear();
		layers.clear();
		overlays.clear();
		lock.unlock();
	}

	/**
	 * Returns the live list, so changes made through it show up in later frames.
	 */
	public List getEffects() {

		return effects;
	}

	public void removeEffect(Tickable effect) {

		lock.lock();
		effects.remove(effect);
		lock.unlock();
	}

	public void removeLayer(Renderable layer) {

		layers.remove(layer);
	}

	public void removeSprite(Sprite sprite) {

		sprites.remove(sprite);
		sprite.setActive(false);
	}

	/**
	 * While disabled, effects stop advancing but layers and sprites still draw.
	 */
	public void setEffectsEnabled(boolean effectsEnabled) {
		this.effectsEnabled = effectsEnabled;
	}

	public Transformable getCamera() {

		return camera;
	}

	/**
	 * Read every frame to re-enable GL_FOG, and on surface creation or resize to upload the fog
	 * parameters.
	 */
	public void setFogEnabled(boolean fogEnabled) {
		this.fogEnabled = fogEnabled;
	}

	public ReentrantLock getLock() {
		return lock;
	}

	/**
	 * The light itself is configured only in onSurfaceCreated; each frame just re-enables
	 * GL_LIGHTING when this is true.
	 */
	public void setLightingEnabled(boolean lightingEnabled) {
		this.lightingEnabled = lightingEnabled;
	}

	public TextureManager getTextures() {
		return textures;
	}

	public void loadTextures() {
		
		lock.lock();
		textures.reloadAll(null, context);
		lock.unlock();
	}

	public void clearEffects() {

		effects.clear();
	}
	
	/**
	 * Uses static GLES10 calls, so it must run on the GL thread while a context is current, as it
	 * does from the surface callbacks.
	 */
	public void applyFog() {
		
		GLES10.glFogf(GLES10.GL_FOG_MODE, fogMode);
		GLES10.glFogf(GLES10.GL_FOG_DENSITY, fogDensity);
		GLES10.glFogf(GLES10.GL_FOG_START, fogStart);
		GLES10.glFogf(GLES10.GL_FOG_END, fogEnd);
		GLES10.glFogfv(GLES10.GL_FOG_COLOR, fogColor, 0);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GLES10.GL_PROJECTION);
		gl.glLoadIdentity();	
		// 70 degree vertical field of view with near 1 and far 400; an 800×480 surface gives an
		// aspect of about 1.667.
		GLU.gluPerspective(gl, 70.0f, width / (float) height, 1, 400f);
		
		this.width = width;
		this.height = height;
		
		// update sprite density scaling factor
		Sprite.density =  context.getResources().getDisplayMetrics().density;      
		// Refreshed here because display metrics may differ after a resize.
		Sprite.inverseDensity = 1.0f/Sprite.density;
		
		if(fogEnabled)
			applyFog();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		gl.glDisable(GLES10.GL_DITHER);
		gl.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT,
				GLES10.GL_NICEST);

		gl.glEnable(GLES10.GL_CULL_FACE);
		gl.glShadeModel(GLES10.GL_SMOOTH);
		gl.glEnable(GLES10.GL_DEPTH_TEST);
		gl.glClearColor(0, 0, 0, 0);

		if (lightingEnabled) {
			gl.glEnable(GLES10.GL_LIGHTING);

			gl.glEnable(GLES10.GL_LIGHT0);
			gl.glEnable(GLES10.GL_SHININESS);
			float[] ambient = { 0.3f, 0.3f, 0.3f, 1.0f };
			float[] diffuse = { 0.8f, 0.8f, 0.8f, 1.0f };
			float[] specular = { 1.0f, 1.0f, 1.0f, 1.0f };

			gl.glMaterialfv(GLES10.GL_FRONT_AND_BACK, GLES10.GL_AMBIENT,
					ambient, 0);
			gl.glMaterialfv(GLES10.GL_FRONT_AND_BACK, GLES10.GL_DIFFUSE,
					diffuse, 0);
			gl.glMaterialfv(GLES10.GL_FRONT_AND_BACK, GLES10.GL_SPECULAR,
					specular, 0);
			gl.glMaterialf(GLES10.GL_FRONT_AND_BACK, GLES10.GL_SHININESS,
					128.0f);

			// A w of 0 makes LIGHT0 directional, arriving from the direction (0, 4, 50).
			float[] lpos = { 0.0f, 4.0f, 50.0f, 0.0f };

			float[] lamb = { 0.3f, 0.3f, 0.3f, 1.0f };
			float[] ldif = { 0.9f, 0.9f, 0.9f, 1.0f };
			float[] lspec = { 1.0f, 1.0f, 1.0f, 1.0f };

			gl.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_POSITION, lpos, 0);
			gl.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_AMBIENT, lamb, 0);
			gl.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_DIFFUSE, ldif, 0);
			gl.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_SPECULAR, lspec, 0);

			gl.glLightf(GLES10.GL_LIGHT0, GLES10.GL_SPOT_EXPONENT, 90.0f);
			gl.glLightf(GLES10.GL_LIGHT0, GLES10.GL_SPOT_CUTOFF, 90.0f);
		}
		// A new surface means a new GL context, so every texture is loaded again.
		textures.reloadAll(gl, context);
		// Resets the frame clock so the first frame's dt does not include the time before the
		// surface existed.
		lastTime = (int) SystemClock.uptimeMillis();
		
		if (fogEnabled)
			applyFog();
	}
}
