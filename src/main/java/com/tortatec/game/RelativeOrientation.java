/*
 * Keeps a reference rotation matrix: reset copies the sensor's current matrix into it, and
 * getAngles asks SensorManager for the change from that reference to the live matrix. The
 * constructor resets at once, so a new instance measures from its pose at construction.
 */
package com.tortatec.game;

import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * Angle change of an OrientationSensor against the rotation captured by reset().
 */
public class RelativeOrientation {

	private OrientationSensor source;
	private float[] angles;
	private float[] matrix;

	public RelativeOrientation(OrientationSensor sensor) {
		source = sensor;
		angles = new float[3];
		matrix = new float[16];
		reset();
	}

	public float[] getAngles() {
		// The angles are relative to the matrix captured by reset(). The same array is reused, so
		// every call overwrites the previous result.
		SensorManager.getAngleChange(angles, source.getRotationMatrix(), matrix);
		return angles;
	}

	/**
	 * This leaves the reference matrix at identity, so call reset() afterwards to re-baseline.
	 * Platforms lacking getAngleChange throw NoSuchMethodError.
	 */
	public boolean isSupported() {
		float [] temp = new float[16];
		Matrix.setIdentityM(temp, 0);
		Matrix.setIdentityM(matrix, 0);		
		try {
			SensorManager.getAngleChange(angles, temp, matrix);
			return true;
		} catch(NoSuchMethodError e) {
			return false;
		}
	}

	public void reset() {
		// Copies the sensor matrix's full length; more than 16 elements throws
		// IndexOutOfBoundsException.
		System.arraycopy(source.getRotationMatrix(), 0, matrix, 0,
				source.getRotationMatrix().length);
	}

}
