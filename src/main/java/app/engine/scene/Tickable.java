/*
 * One method that moves an object forward by an elapsed amount.
 */
package app.engine.scene;

public interface Tickable {
	public void advance(int elapsed);
}
