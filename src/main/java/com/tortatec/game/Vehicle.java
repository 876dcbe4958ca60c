package com.tortatec.game;

import android.graphics.Point;
import android.opengl.Matrix;

import app.engine.Mesh;
import app.engine.NodeGroup;
import app.engine.ParticleSystem;
import app.engine.SceneRenderer;
import app.engine.TransformNode;
import app.engine.Vec3;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class Vehicle {

	/**
	 * One trail step in the fixed-point coordinates. Positions elsewhere are 16.16, so 1<<19
	 * (524288) is 8.0 units. For example, trail 2 gives z = -1048576, which is -16.0.
	 */
	public static int FIXED_ONE = 1<<19;

	private int index;
	private LightCycle level;
	private Mesh projection;
	private ParticleSystem renderable;
	private LevelFactory projector;
	private NodeGroup renderer;
	private int layer;
	private SceneRenderer scene;
	private TransformNode camera;
	private int zoom;
	private int depth;
	private Vec3 offset;

	public Vehicle(int index,
			LightCycle level,
			NodeGroup renderer,
			int renderScale,
			int height,
			LevelFactory projector,
			SceneRenderer foreground,
			int slot) {
		this.index = index;
		this.renderer = renderer;
		this.zoom = renderScale;
		this.level = level;
		this.projector = projector;
		// Converts height to 16.16 fixed point, so height 2 becomes 131072.
		this.depth = height * 65536;
		this.layer = slot;
		Point startPos = this.level.getPosition();
		int x = startPos.x * renderScale;
		int y = startPos.y * renderScale;
		// Each higher trail index sits one FIXED_ONE lower, and trail 0 sits at 0.
		int z = -this.level.getCurrentTrail() * FIXED_ONE ;
		projection = this.projector.buildTrailWall(x, y, z, this.depth, slot);
		this.renderer.add(projection);
		this.offset = new Vec3();
		scene = foreground;
	}

	public int getLayer() {
		return layer;
	}

	/**
	 * Sets the yaw from the heading (0..3), then adds pitch from the input only when the input
	 * axis lies across the heading. With any other heading the rotation is left as it was. A null
	 * input sets the yaw only.
	 */
	private void rotate(Barrier directionInput) {
		int dir = level.getDirection();
		switch (dir) {
		case 0:
			camera.setRotation(180, 0, 1, 0);
			break;
		case 1:
			camera.setRotation(90, 0, 1, 0);
			break;
		case 2:
			camera.setRotation(0, 0, 1, 0);
			break;
		case 3:
			camera.setRotation(-90, 0, 1, 0);
			break;
		}
		if(directionInput!=null) {
		switch(directionInput.direction) {
		case 0:
			switch(level.getDirection()) {
			case 1:
				camera.rotateBy(directionInput.scale, 1, 0, 0);
				break;
			case 3:
				camera.rotateBy(directionInput.scale, -1, 0, 0);
				break;
			}
			break;
		case 1:
			switch(level.getDirection()) {
			case 1:
				camera.rotateBy(directionInput.scale, -1, 0, 0);
				break;
			case 3:
				camera.rotateBy(directionInput.scale, 1, 0, 0);
				break;
			}
			break;
		case 2:
			switch(level.getDirection()) {
			case 0:
				camera.rotateBy(directionInput.scale, -1, 0, 0);
				break;
			case 2:
				camera.rotateBy(directionInput.scale, 1, 0, 0);
				break;
			}
			break;
		case 3:
			switch(level.getDirection()) {
			case 0:
				camera.rotateBy(directionInput.scale, 1, 0, 0);
				break;
			case 2:
				camera.rotateBy(directionInput.scale, -1, 0, 0);
				break;
			}
			break;		
		}
		}
	}

	public void setCamera(TransformNode mat) {
		this.camera = mat;
		this.camera.clearStack();
		this.camera.pushTranslation();
		this.camera.pushRotation();
	}

	public void setRenderable(ParticleSystem renderable) {
		this.renderable = renderable;
	}

	/**
	 * Rewrites vertices 6..11 as two xyz triples, the second one depth higher. For an odd trail,
	 * progress is a percent: trail 3 at 50 gives -(2*524288) - 262144 = -1310720.
	 */
	public final void update(Barrier directionInput) {
		Rect head = level.getHead();
		IntBuffer b = projection.getVertices();

		int x = head.left * zoom;
		int z = head.top * zoom;
		int y = level.getCurrentTrail();
		if (y > 0 && y % 2 == 1) {
			y--;
			y = (int) (-(float) y * FIXED_ONE
					- level.getProgress() * FIXED_ONE / 100.f);
		} else {
			y = (y > 0) ? y - 1 : y;
			y *= -FIXED_ONE;
		}
		b.put(6, x);
		b.put(7, y);
		b.put(8, z);
		b.put(9, x);
		b.put(10, y + depth);
		b.put(11, z);
		((Buffer) b).position(0);
		projection = projector.buildTrailWall(x, z, y, depth, layer);
		renderer.add(projection);
		syncOffset();
		rotate(directionInput);
	}

	public ParticleSystem getRenderable() {
		return renderable;
	}

	public int getIndex() {
		return index;
	}

	public LightCycle getLevel() {
		return level;
	}

	public Vec3 getOffset() {
		return offset;
	}

	public TransformNode getCamera() {
		return camera;
	}

	public void disable() {
		camera.setEnabled(false);
	}

	/**
	 * Rebuilds from scratch. syncOffset must run before translateM so the camera moves to the
	 * current offset, not the previous one.
	 */
	public void redraw() {
		Point startPos = level.getPosition();
		int currentTrail = level.getCurrentTrail();
		renderer.clear();
		int y = currentTrail;
		if (y > 0 && y % 2 == 1) {
			y--;
			y = (int) (-(float) (y * FIXED_ONE)
					- level.getProgress() * FIXED_ONE / 100.f);
		} else {
			y = (y > 0) ? y - 1 : y;
			y *= -FIXED_ONE;
		}
		projection = projector.buildTrailWall(startPos.x * zoom, startPos.y * zoom,
				y, depth, layer);
		renderer.add(projection);
		syncOffset();
		camera.clearStack();
		camera.pushTranslation();
		camera.pushRotation();
		float[] m = camera.getMatrix();
		Matrix.translateM(m, 0, offset.x, offset.y, offset.z);
		rotate(null);
		if(renderable!=null) {
			scene.removeEffect(renderable);
			scene.removeLayer(renderable);
			renderable.reset();
		}
		camera.setEnabled(true);
	}

	/**
	 * When finished with no renderable, this returns before anything moves, so offset and camera
	 * keep their last values. This path subtracts progress for every trail, not only odd ones.
	 */
	public void syncOffset() {
		if (level.isFinished()) {
			if (renderable == null) {
				return;
			}
			if (renderable.getAge() > renderable.getMaxLife()) {
				scene.removeEffect(renderable);
				scene.removeLayer(renderable);
			}
		}
		Rect head = level.getHead();
		IntBuffer b = projection.getVertices();
		int x = head.right * zoom;
		int z = head.bottom * zoom;
		int y = level.getCurrentTrail();
		y = (y > 0) ? y - 1 : y;
		y = -y * FIXED_ONE - (int) (level.getProgress() * FIXED_ONE / 100.f);
		b.put(6, x);
		b.put(7, y);
		b.put(8, z);
		b.put(9, x);
		b.put(10, y + depth);
		b.put(11, z);
		((Buffer) b).position(0);
		// Turns 16.16 into a float. The shift floors, and the fraction is added back, so 0x18000
		// gives 1.5 and -0x8000 gives -1 + 0.5 = -0.5.
		float px = (x >> 16) + (x & 0xFFFF) * (1.f / 65536.f);
		float py = (y >> 16) + (y & 0xFFFF) * (1.f / 65536.f);
		float pz = (z >> 16) + (z & 0xFFFF) * (1.f / 65536.f);
		offset.set(px, py, pz);
		camera.setPosition(px, py, pz);
	}

}
