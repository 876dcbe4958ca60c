/*
 * A camera that is also a Transformable. update adds yaw and pitch speeds to the angles, moves the
 * position along the view direction, clamps it to world bounds and builds modelViewMatrix, which
 * applyTransform multiplies into GL. While a shot is animating, update also casts a ray from the
 * camera against a hit plane, finds a target point, and writes the shot mesh's quad and scrolling
 * texture coordinates; hitRay exposes the camera-to-target segment. Each setter rebuilds one
 * matrix and sets dirty, so applyTransform recombines the matrices before drawing.
 */
package com.tortatec.game;

import android.opengl.Matrix;
import android.os.SystemClock;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.engine.Line3;
import app.engine.FloatMesh;
import app.engine.Transformable;
import app.engine.Vec3;
import app.engine.VectorPair;

public class TronRenderer implements Transformable {
	private FloatMesh shotMesh;
	/**
	 * Uptime in milliseconds, cut to int, taken when the current shot started.
	 */
	private int animStartTime;
	private boolean dirty = true;
	private float pitch = 0, yaw = 0, roll = 0;
	private float[] translationMatrix = new float[16];
	private float[] yawMatrix = new float[16];
	private float[] pitchMatrix = new float[16];
	private float[] rollMatrix = new float[16];
	private float[] modelViewMatrix = new float[16];
	private float[] combinedMatrix = new float[16];
	private Vec3 cameraPosition;
	//pitch and yaw speeds, min angle of pitch, max angle of pitch
	private float pitchSpeed, yawSpeed, minPitch, maxPitch;
	private Vec3 forward; 
	private float maxX, maxY, maxZ, minX, minY, minZ;
	/**
	 * The camera's one-unit view ray and the plane it is tested against.
	 */
	private VectorPair ray;
	private Line3 plane;
	private Vec3 target, right, up;
	private boolean hit;
	private boolean animating;
	/**
	 * hitRay holds the cameraPosition and target objects themselves, so it follows their later
	 * changes.
	 */
	private VectorPair hitRay;
	public void update(int deltaTime) {
		// Yaw wraps by one turn per call to stay near (-360, 360); pitch is clamped to [minPitch,
		// maxPitch].
		yaw += (yawSpeed * deltaTime);
		if (yaw > 360)
			yaw -= 360;
		if (yaw < -360)
			yaw += 360;
		setYaw(yaw);
		pitch += (pitchSpeed * deltaTime);
	
		// cap the angle of pitch
		if (pitch > maxPitch)
			pitch = maxPitch;

		if (pitch < minPitch)
			pitch = minPitch;
		setPitch(pitch);
	 
		// combined = roll × pitch × yaw; its rows give the camera axes: row 0 is right, row 1 is
		// up and the negated row 2 is forward.
		Matrix.multiplyMM(combinedMatrix, 0, pitchMatrix, 0, yawMatrix, 0);
	
		Matrix.multiplyMM(combinedMatrix, 0, rollMatrix, 0, combinedMatrix, 0);
		forward.x = -combinedMatrix[2];
		forward.y = -combinedMatrix[6];
		forward.z = -combinedMatrix[10];
		right.x = combinedMatrix[0];
		right.y = combinedMatrix[4];
		right.z = combinedMatrix[8];
		up.x = combinedMatrix[1];
		up.y = combinedMatrix[5];
		up.z = combinedMatrix[9];
		// now calculate rotated vectors and multiply velocity vector
		float step = deltaTime * 0.009f;
		cameraPosition.x += (step * forward.x);
		cameraPosition.y += (step * forward.y);
		cameraPosition.z += (step * forward.z);
		if (cameraPosition.x > maxX)
			cameraPosition.x = maxX;
		if (cameraPosition.x < minX) {
			cameraPosition.x = minX;
		}
		if (cameraPosition.y > maxY)
			cameraPosition.y = maxY;
		if (cameraPosition.y < minY)
			cameraPosition.y = minY;
		if (cameraPosition.z > maxZ)
			cameraPosition.z = maxZ;
		if (cameraPosition.z < minZ)
			cameraPosition.z = minZ;
		// The translation is rebuilt from the clamped position, so the view matches the stored
		// camera.
		Matrix.setIdentityM(translationMatrix, 0);
		Matrix.translateM(translationMatrix, 0, -cameraPosition.x,
				-cameraPosition.y, -cameraPosition.z);
		Matrix.multiplyMM(modelViewMatrix, 0, combinedMatrix, 0,
				translationMatrix, 0);
		if (animating) {
			// Half-width of the shot quad along the camera's right axis.
			float h = 1.0f;
			float wx = right.x * h;
			float wy = right.y * h;
			float wz = right.z * h;
			ray.end.set(
					cameraPosition.x + forward.x,
					cameraPosition.y + forward.y,
					cameraPosition.z + forward.z
					);
			// ray.start is the cameraPosition object itself, not a copy.
			ray.start = cameraPosition;

			// ray-plane intersection: the ray misses if it runs parallel to the plane
			// or its origin already lies on the plane
			float r = 0, denominator;
			// denominator is normal · direction and r is normal · (point − origin); && skips
			// computing r when denominator is 0.
			boolean didHit = 
						  (denominator = Vec3.dot(
								plane.normal,
								Vec3.subtract(ray.end, ray.start)
								)
								)
						!= 0f &&
						 (r = Vec3.dot(
								plane.normal,
								Vec3.subtract(plane.point, ray.start)
								)
								)
						!= 0f;
			if (!didHit) {
				denominator = 0f;
			} else {
				target.set(ray.end.x, ray.end.y,
						ray.end.z);
				//subtract origin from hitpoint to get the ray vector
				target.x -= ray.start.x;
				target.y -= ray.start.y;
				target.z -= ray.start.z;
				// target = start + (end − start) × r/denominator; with a unit direction along the
				// normal toward a plane 5 units ahead, r = 5, denominator = 1 and the target lands
				// 5 units out.
				float t = r / denominator;
				target.x *= t;
				target.y *= t;
				target.z *= t;
				target.x += ray.start.x;
				target.y += ray.start.y;
				target.z += ray.start.z;
			}
			hit = didHit;

			// With no hit, or with the direction pointing the same way as the plane normal, the
			// target falls back to a point along forward.
			if (!hit || denominator > 0f) {
				float tx = forward.x > 0f ? maxX : cameraPosition.x;
				float txb = tx - (forward.x > 0f ? cameraPosition.x : minX);
				float ty = forward.y > 0f ? maxY : cameraPosition.y;
				float tyb = ty - (forward.y > 0f ? cameraPosition.y : minY);//compute best guess from camera position and viewing angle mathematically
				//without pinpointing a wall coordinate
				float deltaW = (float) Math.sqrt(txb * txb + tyb * tyb);
				target.set(
						cameraPosition.x + forward.x*deltaW,
						cameraPosition.y + forward.y*deltaW,
						cameraPosition.z + forward.z*deltaW
						);
			}
		 
			hitRay.start = cameraPosition;
			hitRay.end = target;
			shotMesh.setVisible(true);
			// Four xyz corners: two at the camera, raised 2 in y, and two at the target, each
			// shifted by ±right, so the strip is two right-vectors wide.
			FloatBuffer fb = shotMesh.getVertices();
			fb.put(0, cameraPosition.x - wx);
			fb.put(1, cameraPosition.y - wy + 2f);
			fb.put(2, cameraPosition.z - wz);
			fb.put(3, cameraPosition.x + wx);
			fb.put(4, cameraPosition.y + wy + 2f);
			fb.put(5, cameraPosition.z + wz);
			fb.put(6, target.x + wx);
			fb.put(7, target.y + wy);
			fb.put(8, target.z + wz);
			fb.put(9, target.x - wx);
			fb.put(10, target.y - wy);
			fb.put(11, target.z - wz);
			 
			// Rewinds so the mesh reads the buffer from its start.
			fb.position(0);
		}
		 
		if (animating) {
			// The v coordinates at 1,3 and 5,7 advance 0.008 per ms with a fixed 40 gap, scrolling
			// the texture along the shot; after 2000 ms, a shift of 16, the shot hides.
			int timeDelta = (int) (SystemClock.uptimeMillis() - animStartTime);
			float bv = 40 + timeDelta * 0.008f;
			float cv = timeDelta * 0.008f;
			FloatBuffer fb = shotMesh.getTexCoords();
			fb.put(1, bv);
			fb.put(3, bv);
			fb.put(5, cv);
			fb.put(7, cv);
			fb.position(0);
			if (timeDelta > 2000) {
				animating = false;
				shotMesh.setVisible(false);
			}
		}
		// Cleared because modelViewMatrix was just rebuilt from the current matrices.
		dirty = false;
	}

	@Override
	public void setTarget(float x, float y, float z) {
	}

	/**
	 * If a setter ran since update, this rebuilds from roll, pitch, yaw and translation, then
	 * multiplies modelViewMatrix into GL.
	 */
	@Override
	public void applyTransform(GL10 pipeline) {
		if (dirty) {
			Matrix.multiplyMM(combinedMatrix, 0, pitchMatrix, 0, yawMatrix, 0);
			Matrix.multiplyMM(combinedMatrix, 0, rollMatrix, 0, combinedMatrix, 0);
			Matrix.multiplyMM(modelViewMatrix, 0, combinedMatrix, 0,
					translationMatrix, 0);
			dirty = false;
		}
		pipeline.glMultMatrixf(modelViewMatrix, 0);
	}

	@Override
	public void setPosition(float x, float y, float z) {
		cameraPosition.x = x;
		cameraPosition.y = y;
		cameraPosition.z = z;
		Matrix.setIdentityM(translationMatrix, 0);
		Matrix.translateM(translationMatrix, 0, -x, -y, -z);
		dirty = true;
	}

	/**
	 * Pitch is limited to ±45 degrees and bounds to ±100. Call setShotMesh before
	 * startAnimation, which dereferences shotMesh.
	 */
	public TronRenderer() {
		Matrix.setIdentityM(translationMatrix, 0);
		Matrix.setIdentityM(yawMatrix, 0);
		Matrix.setIdentityM(pitchMatrix, 0);
		Matrix.setIdentityM(rollMatrix, 0);
		Matrix.setIdentityM(modelViewMatrix, 0);
		Matrix.setIdentityM(combinedMatrix, 0);
		cameraPosition = new Vec3();
		setPitch(0);// in degrees
		setYaw(0);// in degrees
		setPosition(0, 0, 0);
		pitchSpeed = 0;
		yawSpeed = 0;
		minPitch = -45;
		maxPitch = 45;
		forward = new Vec3();
		maxX = 100f;
		maxY = 100f;
		maxZ = 100f;
		minX = -100f;
		minY = -100f;
		minZ = -100f;
		ray = new VectorPair();
		ray .start = cameraPosition;
		plane = new Line3();
		target = new Vec3();
		right = new Vec3();
		up = new Vec3();
		hit = false;
		animating = false;
		hitRay = new VectorPair();
	}

	public VectorPair getHitRay() {
		return hitRay;
	}

	/**
	 * Clamped to ±0.5, then scaled by 0.05, so 0.8 becomes 0.025, the largest pitch step per delta
	 * unit.
	 */
	public void setPitchSpeed(float pitchSpeedParam) {
		pitchSpeed = pitchSpeedParam;
		if (pitchSpeed > 0.5f)
			pitchSpeed = 0.5f;
		if (pitchSpeed < -0.5f)
			pitchSpeed = -0.5f;
		pitchSpeed *= 0.05f;
	}

	/**
	 * Each angle setter rebuilds only its own rotation, in degrees, about x for pitch, y for yaw
	 * and z for roll.
	 */
	public void setRoll(float rollParam) {
		roll = rollParam;
		Matrix.setIdentityM(rollMatrix, 0);
		Matrix.rotateM(rollMatrix, 0, roll, 0, 0, 1);
		dirty = true;
	}

	/**
	 * Stored as given; update clamps the camera to these bounds, and the fallback target measures
	 * distances to them.
	 */
	public void setBounds(float worldMinX, float worldMinY, float worldMinZ,
			float worldMaxX, float worldMaxY, float worldMaxZ) {
		maxX = worldMaxX;
		maxY = worldMaxY;
		maxZ = worldMaxZ;
		minX = worldMinX;
		minY = worldMinY;
		minZ = worldMinZ;
	}

	/**
	 * Hides the mesh at once; it becomes visible again in startAnimation.
	 */
	public void setShotMesh(FloatMesh mesh) {
		shotMesh = mesh;
		shotMesh.setVisible(false);
	}

	/**
	 * The plane is kept by reference, not copied.
	 */
	public void setHitPlane(Line3 hitPlane) {
		plane = hitPlane;
	}

	/**
	 * Clamped to ±0.85, then scaled by 0.1, so full deflection turns 0.085 degrees per delta unit.
	 */
	public void setYawSpeed(float yawSpeedParam) {
		yawSpeed = yawSpeedParam;
		if (yawSpeed > 0.85f)
			yawSpeed = 0.85f;
		if (yawSpeed < -0.85f)
			yawSpeed = -0.85f;
		yawSpeed *= 0.1f;
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * Zeroes the angles, position and speeds; roll, bounds and any running shot are left as they
	 * are.
	 */
	public void reset() {
		setPitch(0f);
		setYaw(0f);
		setPosition(0f,0f,0f);
		pitchSpeed = 0f;
		yawSpeed = 0f;
		Matrix.setIdentityM(modelViewMatrix,0);
		Matrix.setIdentityM(combinedMatrix,0);
	}

	public void setPitch(float pitchParam) {
		pitch = pitchParam;
		Matrix.setIdentityM(pitchMatrix, 0);
		Matrix.rotateM(pitchMatrix, 0, pitch, 1, 0, 0);
		dirty = true;
	}

	public void startAnimation() {
		// Ignored while a shot is running, so its start time is not restarted.
		if(animating)return;
		animStartTime = (int) SystemClock.uptimeMillis();
		animating = true;
		shotMesh.setVisible(animating);
	}

	public void setYaw(float yawParam) {
		yaw = yawParam;
		Matrix.setIdentityM(yawMatrix, 0);
		Matrix.rotateM(yawMatrix, 0, yaw, 0, 1, 0);
		dirty = true;
	}

}
