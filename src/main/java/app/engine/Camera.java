/*
 * Moves a look-at camera toward a goal position and goal target a step at a time, and applies the
 * result to GL through gluLookAt. setDuration sets the divisor for position steps and makes the
 * target's easing length a quarter of it. setEndPosition and setEndTarget set the goals. Each
 * advance call moves position and target, and applyTransform reads them.
 */
package app.engine;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

import app.engine.scene.AnimationTarget;

public class Camera implements Transformable, AnimationTarget {
	/**
	 * Divides the remaining position distance in advance; it is 0 until setDuration runs.
	 */
	private int durationFrames;
	/**
	 * Number of frames over which the target eases; an advance call with a larger frame count
	 * snaps the target to endTarget instead.
	 */
	private int transitionFrames;

	public void setEndPosition(float x, float y, float z) {
		this.endPosition.x = x;
		this.endPosition.y = y;
		this.endPosition.z = z;
	}

	public void setEndTarget(float x, float y, float z) {

		this.endTarget.x = x;
		this.endTarget.y = y;
		this.endTarget.z = z;

		// Each new end target is also written into a three-slot ring, and the index wraps to 0
		// after the third write.
		this.history[this.historyIndex].x = x;
		this.history[this.historyIndex].y = y;
		this.history[this.historyIndex].z = z;
		this.historyIndex++;
		this.historyIndex %= this.history.length;
	}

	private Vec3 position;
	private Vec3 target;
	private Vec3 up;
	private Vec3 endTarget;
	private Vec3 endPosition;
	private Vec3[] history;
	private int historyIndex;

	public Camera() {
		this.durationFrames = 0;
		this.transitionFrames = 10;
		position = new Vec3(0.0f, 1.0f, -1.0f);
		target = new Vec3(0, 0, 1);
		up = new Vec3(0, 1, 0);
		endPosition = new Vec3(0.0f, 1.0f, -1.0f);
		endTarget = new Vec3(0, 0, 1);
		this.historyIndex = 0;
		history = new Vec3[3];
		for (int i = 0; i < history.length; i++) {
			history[i] = new Vec3(0, 0, 1);
		}
	}

	@Override
	public void setScale(float x, float y, float z) {

	}

	@Override
	public void setRotation(float angle, float x, float y, float z) {

	}

	@Override
	public void setPosition(float x, float y, float z) {
		position.x = x;
		position.y = y;
		position.z = z;
	}

	public void advance(int frameCount) {
		// Each call moves by a share of the distance still left, so repeated calls slow down: x
		// going from 0 toward 10 with duration 10 and frameCount 1 gives 1, then 1.9.
		float gainx = (endPosition.x - position.x) / durationFrames;
		float gainy = (endPosition.y - position.y) / durationFrames;
		float gainz = (endPosition.z - position.z) / durationFrames;

		position.x += frameCount * gainx;
		position.y += frameCount * gainy;
		position.z += frameCount * gainz;

		if (frameCount > transitionFrames) {
			target.x = endTarget.x;
			target.y = endTarget.y;
			target.z = endTarget.z;

		} else {		
			gainx = (endTarget.x - target.x) / transitionFrames;
			gainy = (endTarget.y - target.y) / transitionFrames;
			gainz = (endTarget.z - target.z) / transitionFrames;

			target.x += frameCount * gainx;
			target.y += frameCount * gainy;
			target.z += frameCount * gainz;
		}
	}

	@Override
	public void applyTransform(GL10 gl) {
		// The up vector stays fixed at +y.
		GLU.gluLookAt(gl, position.x, position.y, position.z,
				this.target.x, this.target.y, this.target.z, up.x, up.y, up.z);
	}

	public void setDuration(int durationFrames) {
		this.durationFrames = durationFrames;
		// Integer division, e.g. a duration of 40 gives 10.
		this.transitionFrames = this.durationFrames / 4;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {

	}

	@Override
	public void setTarget(float x, float y, float z) {
		this.target.x = x;
		this.target.y = y;
		this.target.z = z;
	}

}
