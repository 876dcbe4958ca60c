/*
 * Keeps one light cycle's trail walls and model in step with the cycle. update pins the current
 * wall's end at the head's left/top and starts a new wall there. syncOffset then stretches the
 * newest wall to the head's right/bottom and moves the model, and rotate turns the model.
 * Coordinates are 16.16 fixed point, and setModel must run before update, syncOffset or redraw.
 */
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
	 * One trail level in 16.16 fixed point: (1 << 19) / 65536 = 8.0 units.
	 */
	public static int FIXED_ONE = 1<<19;

	private int index;
	private LightCycle cycle;
	private Mesh wall;
	private ParticleSystem renderable;
	private LevelFactory levelFactory;
	private NodeGroup trailGroup;
	private int colour;
	private SceneRenderer scene;
	private TransformNode model;
	private int zoom;
	private int depth;
	/**
	 * getOffset returns this same object, which syncOffset updates in place.
	 */
	private Vec3 offset;

	public Vehicle(int index,
			LightCycle cycle,
			NodeGroup trailGroup,
			int renderScale,
			int height,
			LevelFactory levelFactory,
			SceneRenderer foreground,
			int colour) {
		this.index = index;
		this.trailGroup = trailGroup;
		this.zoom = renderScale;
		this.cycle = cycle;
		this.levelFactory = levelFactory;
		this.depth = height * 65536;
		this.colour = colour;
		Point startPos = this.cycle.getPosition();
		int x = startPos.x * renderScale;
		int y = startPos.y * renderScale;
		int z = -this.cycle.getCurrentTrail() * FIXED_ONE ;
		wall = this.levelFactory.buildTrailWall(x, y, z, this.depth, colour);
		this.trailGroup.add(wall);
		this.offset = new Vec3();
		scene = foreground;
	}

	public int getColour() {
		return colour;
	}

	/**
	 * Yaw comes from the direction: 0 gives 180 degrees, 1 gives 90, 2 gives 0 and 3 gives -90. A
	 * barrier then tilts the model by hole.scale about X only for these pairs: barrier 0 or 1 with
	 * cycle direction 1 or 3, and barrier 2 or 3 with direction 0 or 2. The sign is set per pair.
	 */
	private void rotate(Barrier hole) {
		int dir = cycle.getDirection();
		switch (dir) {
		case 0:
			model.setRotation(180, 0, 1, 0);
			break;
		case 1:
			model.setRotation(90, 0, 1, 0);
			break;
		case 2:
			model.setRotation(0, 0, 1, 0);
			break;
		case 3:
			model.setRotation(-90, 0, 1, 0);
			break;
		}
		if(hole!=null) {
		switch(hole.direction) {
		case 0:
			switch(cycle.getDirection()) {
			case 1:
				model.rotateBy(hole.scale, 1, 0, 0);
				break;
			case 3:
				model.rotateBy(hole.scale, -1, 0, 0);
				break;
			}
			break;
		case 1:
			switch(cycle.getDirection()) {
			case 1:
				model.rotateBy(hole.scale, -1, 0, 0);
				break;
			case 3:
				model.rotateBy(hole.scale, 1, 0, 0);
				break;
			}
			break;
		case 2:
			switch(cycle.getDirection()) {
			case 0:
				model.rotateBy(hole.scale, -1, 0, 0);
				break;
			case 2:
				model.rotateBy(hole.scale, 1, 0, 0);
				break;
			}
			break;
		case 3:
			switch(cycle.getDirection()) {
			case 0:
				model.rotateBy(hole.scale, 1, 0, 0);
				break;
			case 2:
				model.rotateBy(hole.scale, -1, 0, 0);
				break;
			}
			break;		
		}
		}
	}

	/**
	 * Resets the model's transform stack to a translation followed by a rotation, the same layout
	 * that redraw rebuilds.
	 */
	public void setModel(TransformNode model) {
		this.model = model;
		this.model.clearStack();
		this.model.pushTranslation();
		this.model.pushRotation();
	}

	public void setRenderable(ParticleSystem renderable) {
		this.renderable = renderable;
	}

	public final void update(Barrier hole) {
		Rect head = cycle.getHead();
		IntBuffer b = wall.getVertices();

		int x = head.left * zoom;
		int z = head.top * zoom;
		int y = cycle.getCurrentTrail();
		// Odd levels add progress as hundredths of a level, even levels do not. Example: level 3
		// at progress 50 gives -(2 * 524288) - 262144 = -1310720, which is -20.0. Level 2 gives
		// -8.0, and level 0 stays 0.
		if (y > 0 && y % 2 == 1) {
			y--;
			y = (int) (-(float) y * FIXED_ONE
					- cycle.getProgress() * FIXED_ONE / 100.f);
		} else {
			y = (y > 0) ? y - 1 : y;
			y *= -FIXED_ONE;
		}
		// Ints 6 to 11 hold two vertices at the same x and z, one at y and one at y + depth.
		// Writing them closes the current wall at the head before the new wall starts there.
		b.put(6, x);
		b.put(7, y);
		b.put(8, z);
		b.put(9, x);
		b.put(10, y + depth);
		b.put(11, z);
		((Buffer) b).position(0);
		wall = levelFactory.buildTrailWall(x, z, y, depth, colour);
		trailGroup.add(wall);
		syncOffset();
		rotate(hole);
	}

	public ParticleSystem getRenderable() {
		return renderable;
	}

	public int getIndex() {
		return index;
	}

	public LightCycle getCycle() {
		return cycle;
	}

	public Vec3 getOffset() {
		return offset;
	}

	public TransformNode getModel() {
		return model;
	}

	public void disable() {
		model.setEnabled(false);
	}

	/**
	 * Rebuilds from scratch. syncOffset must run before translateM so the model moves to the
	 * current offset, not the previous one.
	 */
	public void redraw() {
		Point startPos = cycle.getPosition();
		int currentTrail = cycle.getCurrentTrail();
		trailGroup.clear();
		int y = currentTrail;
		if (y > 0 && y % 2 == 1) {
			y--;
			y = (int) (-(float) (y * FIXED_ONE)
					- cycle.getProgress() * FIXED_ONE / 100.f);
		} else {
			y = (y > 0) ? y - 1 : y;
			y *= -FIXED_ONE;
		}
		wall = levelFactory.buildTrailWall(startPos.x * zoom, startPos.y * zoom,
				y, depth, colour);
		trailGroup.add(wall);
		syncOffset();
		model.clearStack();
		model.pushTranslation();
		model.pushRotation();
		float[] m = model.getMatrix();
		Matrix.translateM(m, 0, offset.x, offset.y, offset.z);
		rotate(null);
		// Detaching and resetting the renderable lets the particle effect start again, and
		// re-enabling the model undoes any earlier disable.
		if(renderable!=null) {
			scene.removeEffect(renderable);
			scene.removeLayer(renderable);
			renderable.reset();
		}
		model.setEnabled(true);
	}

	/**
	 * When finished with no renderable, this returns before anything moves, so offset and model
	 * keep their last values. This path subtracts progress for every trail, not only odd ones.
	 */
	public void syncOffset() {
		if (cycle.isFinished()) {
			if (renderable == null) {
				return;
			}
			// A finished cycle's renderable leaves the scene's effects and layers once its age
			// passes its max life, but the offset still updates.
			if (renderable.getAge() > renderable.getMaxLife()) {
				scene.removeEffect(renderable);
				scene.removeLayer(renderable);
			}
		}
		Rect head = cycle.getHead();
		IntBuffer b = wall.getVertices();
		int x = head.right * zoom;
		int z = head.bottom * zoom;
		int y = cycle.getCurrentTrail();
		y = (y > 0) ? y - 1 : y;
		y = -y * FIXED_ONE - (int) (cycle.getProgress() * FIXED_ONE / 100.f);
		b.put(6, x);
		b.put(7, y);
		b.put(8, z);
		b.put(9, x);
		b.put(10, y + depth);
		b.put(11, z);
		((Buffer) b).position(0);
		// Converts 16.16 to float. The shift keeps the signed integer part and the mask adds the
		// fraction, so -98304 gives -2 + 0.5 = -1.5.
		float px = (x >> 16) + (x & 0xFFFF) * (1.f / 65536.f);
		float py = (y >> 16) + (y & 0xFFFF) * (1.f / 65536.f);
		float pz = (z >> 16) + (z & 0xFFFF) * (1.f / 65536.f);
		offset.set(px, py, pz);
		model.setPosition(px, py, pz);
	}

}
