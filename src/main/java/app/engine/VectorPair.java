package app.engine;

public class VectorPair {
	/**
	 * start defaults to 1 on x and y but 0 on z.
	 */
	public Vec3 start = new Vec3(1f, 1f, 0.0f);
	public Vec3 end = new Vec3(0.0f, 0f, 0f);
}
