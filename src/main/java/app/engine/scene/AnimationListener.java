/*
 * Callback that Animator invokes when a non-looping track passes its end.
 */
package app.engine.scene;

public interface AnimationListener {
	public void onAnimationEnd(Animator animator);
}
