/*
 * Receives values an Animator computes: position, colour, scale, and rotation as angle then axis.
 */
package app.engine.scene;

public interface AnimationTarget {
	public void setPosition(float x, float y, float z);
	public void setColor(float r, float g, float b, float a);
	public void setScale(float x, float y, float z);
	public void setRotation(float angle, float x, float y, float z);
}
