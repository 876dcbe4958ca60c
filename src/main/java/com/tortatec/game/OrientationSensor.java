/*
 * Combines accelerometer and magnetometer readings into a rotation matrix and orientation angles,
 * and notifies an AngleListener when the pitch leaves the threshold band. start registers this
 * object for both sensors and must run before any readings arrive. The triggered flag gives
 * hysteresis: after one callback, no other fires until the pitch comes back strictly inside the
 * reset range. stop unregisters the listener and clears both readiness flags, so isReady stays
 * false until each sensor reports again.
 */
package com.tortatec.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
	private float[] geomagnetic;
	private float[] gravity;
	private float[] rotationMatrix;
	private float[] orientation;
	
	private boolean triggered;
	private AngleListener callback;
	private Context context;
	
	private float lowThreshold;
	private float highThreshold;
	private float resetLow, resetHigh;
	
	SensorManager sensorManager = null;
	private Sensor magnetometer, accelerometer;
	
	private boolean hasMagnetic = false;
	private boolean hasAccelerometer = false;
	
	public OrientationSensor(Context c) {
		context = c;
		geomagnetic = new float[3];
		gravity = new float[3];
		// A 4x4 matrix pre-filled with three diagonal entries, so getRotationMatrix returns
		// defined values before the first event.
		rotationMatrix = new float[16];
		rotationMatrix[0] = 1;
		rotationMatrix[5] = -1;
		rotationMatrix[10] = 1;
		orientation = new float[3];
		sensorManager = null;
	}

	public float getResetLow() {
		return resetLow;
	}

	public void setResetRange(float resetLow, float resetHigh) {
		this.resetLow = resetLow;
		this.resetHigh = resetHigh;
	}

	public void setCallback(AngleListener callback) {
		this.callback = callback;
	}
	
	public void setThresholds(float lowAngle, float highAngle) {
		lowThreshold = lowAngle;
		highThreshold = highAngle;
	}
	
	public float[] getOrientation() {
		return orientation;
	}
	
	public float[] getRotationMatrix() {
		return rotationMatrix;
	}
	
	public boolean isReady() {
		return hasAccelerometer && hasMagnetic;
	}
	
	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
		triggered = false;
	}
	
	/**
	 * Returns early when start has never run.
	 */
	public void stop() {
		if (sensorManager == null) 
			return;
		sensorManager.unregisterListener(this);
		hasMagnetic = false;
		hasAccelerometer = false;
	}

	@Override
	public void onAccuracyChanged(Sensor s, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			geomagnetic[0] = event.values[0];
			geomagnetic[1] = event.values[1];
			geomagnetic[2] = event.values[2];
			hasMagnetic = true;
			break;
		case Sensor.TYPE_ACCELEROMETER:
			gravity[0] = event.values[0];
			gravity[1] = event.values[1];
			gravity[2] = event.values[2];
			hasAccelerometer = true;
			break;
		}
		// orientation contains azimuth, pitch and roll
		SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
		SensorManager.getOrientation(rotationMatrix, orientation);
		
		if (callback != null) {
			if (!triggered) {
				// Fires once on leaving the band. Example: with thresholds -0.5 and 0.5, a pitch
				// of 0.6 calls back with 0.6 and sets triggered.
				if (orientation[1] < lowThreshold || orientation[1] > highThreshold) {
					triggered = true;
					callback.onAngleChanged(orientation[1]);
				}
			} else {
				// Rearms only when pitch is strictly between resetLow and resetHigh, so repeated
				// callbacks need resetLow < resetHigh.
				if (orientation[1] > resetLow && orientation[1] < resetHigh) {
					triggered = false;
				}
			}
		}
	}
}
