/*
 * One key: its time, elementCount values, and the interpolation mode of the segment leading into
 * it; INTERP_SMOOTH shares value 3 with INTERP_QUNATRATIC.
 */
package app.engine.scene;

public class Keyframe {
	public float[] values;
	public int time;
	public int interpolation;
	
	public static final int INTERP_NONE = 0;
	public static final int INTERP_LINEAR = 1;
	public static final int INTERP_QUADRATIC = 2;
	public static final int INTERP_QUNATRATIC = 3;
	public static final int INTERP_QUARTIC = 4;
	public static final int INTERP_SMOOTH = 3;
	
	public Keyframe(int elementCount) {
		values = new float[elementCount];
	}
}
