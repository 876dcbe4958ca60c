/*
 * Callback through which OrientationSensor reports a pitch angle that has left its threshold band.
 */
package com.tortatec.game;

public interface AngleListener {

	public void onAngleChanged(float angle);
}
