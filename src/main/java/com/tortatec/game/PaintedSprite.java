/*
 * One text item to draw: its label, a sprite for its position, its paint, and a visibility flag
 * that starts true.
 */
package com.tortatec.game;

import android.graphics.Paint;

import app.engine.Sprite;

public class PaintedSprite {

	public String label;
	public Sprite position;
	public Paint paint;
	public boolean visible;

	protected PaintedSprite(MenuOverlay textGroup, String label,
			Sprite position, Paint paint) {
		this.label = label;
		this.position = position;
		this.paint = paint;
		this.visible = true;
	}

}
