/*
 * One ticker text: sprite, animator, keyframe track and layout spacing.
 */
package app.engine;

import app.engine.scene.Animator;
import app.engine.scene.KeyframeSet;

class TickerItem {

	public Sprite sprite;
	public Animator animator;
	public KeyframeSet track;
	public int width;
}
