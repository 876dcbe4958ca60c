/*
 * Builds a vertical text menu from rendered sprites and slides it on and off screen. addItem draws
 * each label into a bitmap, makes a sprite whose layer holds the actionId, and appends an animator
 * plus press, show and hide tracks. attach and detach add or remove these in the renderer; show
 * and hide swap and replay each animator's track; handleTouch hit-tests, plays the press track on
 * the shared highlight and reports the actionId. Renderer changes happen under the renderer's
 * lock, and hide, showAndWait and handleTouch block the caller.
 */
package com.tortatec.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import app.util.KeyframeUtils;
import app.engine.SceneRenderer;
import app.engine.Sprite;
import app.engine.scene.Animator;
import app.engine.scene.Keyframe;
import app.engine.scene.KeyframeSet;

import java.util.ArrayList;

public class MenuOverlay {
	private boolean shown, attached;
	
	private SceneRenderer renderer;
	
	/**
	 * textHeight sets the label bitmap height, spacing is the vertical step between rows below
	 * baseY, and slideX is the x an item rests at while shown.
	 */
	private float textHeight, spacing, baseY, slideX;
	private MenuActionListener listener;
	
	/**
	 * Raw lists aligned by item index: items[i] owns animators[i], showSets[i], hideSets[i] and
	 * pressSets[i].
	 */
	private ArrayList items, showSets, hideSets, animators, pressSets;
	/**
	 * One animator shared by all items for the press effect; handleTouch retargets it to the
	 * touched sprite.
	 */
	private Animator highlight;
	
	public boolean isShown() { return shown; }
	
	public MenuOverlay(SceneRenderer renderer, float textHeight, float spacing, float baseY, float slideX) {
		this.renderer = renderer;
		this.items = new ArrayList();
		this.showSets = new ArrayList();
		this.hideSets = new ArrayList();
		this.animators = new ArrayList();
		this.pressSets = new ArrayList();
		this.textHeight = textHeight;
		this.spacing = spacing;
		this.baseY = baseY;
		this.slideX = slideX;
		
		this.highlight = new Animator();
		this.highlight.setPlaying(false);
		
		this.shown = false;
		this.attached = false;
	}
	
	public void setListener(MenuActionListener listener) { this.listener = listener; }
	
	/**
	 * Builds or replaces the three tracks for item idx at row y, so addItem and updateLabel give
	 * the same motion for a given index.
	 */
	private void buildAnimations(Sprite p, float y, Paint paint, int idx) {
		// Create press track
		KeyframeSet pressSet = new KeyframeSet();
		// Press track: the x scale grows from 1 to 8 over 300, the same span handleTouch sleeps.
		Keyframe scaleKey = new Keyframe(3);
		scaleKey.values[0] = 1;
		scaleKey.values[1] = 1;
		scaleKey.values[2] = 1;
		scaleKey.time = 0;
		scaleKey.interpolation = 0;
		pressSet.addScale(scaleKey);
		scaleKey = new Keyframe(3);
		scaleKey.values[0] = 8;
		scaleKey.values[1] = 1;
		scaleKey.values[2] = 1;
		scaleKey.time = 300;
		scaleKey.interpolation = 2;
		pressSet.addScale(scaleKey);
		
		int color = paint.getColor();
		Keyframe colorKey = new Keyframe(4);
		// Unpacks the ARGB int into 0 to 1 floats in RGBA order: 0xFF336699 gives 0.2, 0.4, 0.6
		// and alpha 1. The track then fades to white at alpha 0.1.
		colorKey.values[0] = ((color >> 16) & 0xff) / 255f;
		colorKey.values[1] = ((color >> 8) & 0xff) / 255f;
		colorKey.values[2] = (color & 0xff) / 255f;
		colorKey.values[3] = ((color >> 24) & 0xff) / 255f;
		colorKey.time = 0;
		colorKey.interpolation = 0;
		pressSet.addColor(colorKey);
		colorKey = new Keyframe(4);
		colorKey.values[0] = 1;
		colorKey.values[1] = 1;
		colorKey.values[2] = 1;
		colorKey.values[3] = 0.1f;
		colorKey.time = 300;
		colorKey.interpolation = 1;
		pressSet.addColor(colorKey);
		// Replaces when updateLabel rebuilds an existing index and appends when addItem passes the
		// next one, which keeps the lists aligned.
		if(idx < pressSets.size())
			pressSets.set(idx, pressSet);
		else
			pressSets.add(pressSet);
		
		// Create show descriptor
		KeyframeSet showSet = new KeyframeSet();
		// Start
		Keyframe posKey = new Keyframe(3);
		// Show track: starts one full width left of zero, is half a width off at 200 per index,
		// then slides to slideX 500 later, so item 2 moves from 400 to 900.
		posKey.values[0] = -p.getWidth();
		posKey.values[1] = y;
		posKey.values[2] = 0;
		posKey.time = 0;
		posKey.interpolation = 0;
		posKey = KeyframeUtils.addKeyframe(showSet, posKey, 3);
		posKey.values[0] = -(p.getWidth()/2f);
		posKey.values[1] = y;
		posKey.values[2] = 0;
		posKey.time = 200*idx;
		posKey.interpolation = 0;
		// End
		posKey = KeyframeUtils.addKeyframe(showSet, posKey, 3);
		posKey.values[0] = slideX;
		posKey.values[1] = y;
		posKey.values[2] = 0;
		posKey.time = 200*idx + 500;
		posKey.interpolation = 3;
		showSet.addPosition(posKey);
		if(idx < showSets.size())
			showSets.set(idx, showSet);
		else
			showSets.add(showSet);
		
		// Create hide descriptor
		KeyframeSet hideSet = new KeyframeSet();
		// Start
		posKey = new Keyframe(3);
		// Hide track: holds at slideX for the same stagger, then slides back to half a width left
		// of zero.
		posKey.values[0] = slideX;
		posKey.values[1] = y;
		posKey.values[2] = 0;
		posKey.time = 0;
		posKey.interpolation = 0;
		posKey = KeyframeUtils.addKeyframe(hideSet, posKey, 3);
		posKey.values[0] = slideX;
		posKey.values[1] = y;
		posKey.values[2] = 0;
		posKey.time = 200*idx;
		posKey.interpolation = 0;
		// End
		posKey = KeyframeUtils.addKeyframe(hideSet, posKey, 3);
		posKey.values[0] = -(p.getWidth()/2f);
		posKey.values[1] = y;
		posKey.values[2] = 0;
		posKey.time = 200*idx + 500;
		posKey.interpolation = 2;
		hideSet.addPosition(posKey);
		if(idx < hideSets.size())
			hideSets.set(idx, hideSet);
		else
			hideSets.add(hideSet);
	}
	
	/**
	 * Undoes what a press leaves behind: after stopping the highlight, restores each sprite's
	 * color from its paint, its scale to 1 and its visibility.
	 */
	public void show() {
		renderer.getLock().lock();
		highlight.setPlaying(false);
		for(PaintedSprite p : (ArrayList<PaintedSprite>)items) {
			int color = p.paint.getColor();
			p.position.setColor(((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, 
					(color & 0xff) / 255f, ((color >> 24) & 0xff) / 255f);
			p.position.setScale(1, 1, 1);
			p.position.setVisible(true);
		}
		// Each animator is rewound and replayed on its show track; show returns without waiting
		// for the motion to finish.
		for(int i = 0; i < animators.size(); i++) {
			Animator a = (Animator)animators.get(i);
			a.setTrack((KeyframeSet)showSets.get(i));
			a.reset();
			a.setPlaying(true);
		}
		renderer.getLock().unlock();
		shown = true;
	}
	
	public void hide() {
		renderer.getLock().lock();
		for(int i = 0; i < animators.size(); i++) {
			Animator a = (Animator)animators.get(i);
			a.setTrack((KeyframeSet)hideSets.get(i));
			a.reset();
			a.setPlaying(true);
		}
		renderer.getLock().unlock();
		shown = false;
		
		// Blocks until the last staggered track has finished: with 3 items it sleeps 1100, while
		// the last track ends at 900.
		SystemClock.sleep(500 + 200*items.size());
	}
	
	/**
	 * Same as show, but blocks for the same stagger span that hide waits.
	 */
	public void showAndWait() {
		show();
		SystemClock.sleep(500 + 200*items.size());
	}
	
	/**
	 * Returns the paint of the first item whose sprite layer equals actionId, or null; addItem
	 * left that paint in FILL style with stroke width 0.
	 */
	public Paint getPaint(int actionId) {
		for(PaintedSprite p : (ArrayList<PaintedSprite>)items) {
			if(p.position.getLayer() == actionId) {
				return p.paint;
			}
		}
		
		return null;
	}
	
	/**
	 * Does nothing when no item has this actionId; otherwise redraws the label and swaps in a new
	 * sprite at the same index and row.
	 */
	public void updateLabel(int actionId, String label) {
		PaintedSprite pt = null;
		int idx = 0;
		for(; idx < items.size(); idx++) {
			if(((PaintedSprite)items.get(idx)).position.getLayer() == actionId) {
				pt = (PaintedSprite)items.get(idx);
				break;
			}
		}
		if(pt == null) return;
		
		Paint p = pt.paint;
		int color = p.getColor();
		// Two passes with one paint: a 7-wide near-black outline stroke, then the fill in the
		// paint's own color on top.
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(7);
		p.setColor(0xEE000000);
		// Pads 7 on each side: a label measuring 100 gives a 114-wide bitmap, and the baseline
		// sits at textSize plus 7.
		int width = (int)p.measureText(label) + 14, height = (int)textHeight + 14;
		Bitmap textBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas textCan = new Canvas(textBmp);
		textCan.drawText(label, 7, ((int)p.getTextSize()) + 7, p);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(0);
		textCan.drawText(label, 7, ((int)p.getTextSize()) + 7, p);
		
		pt.label = label;
		
		Sprite old = pt.position;
		// Read before removal, so the new sprite is added back only if the old one was in the
		// renderer.
		boolean active = old.isActive();
		
		renderer.getLock().lock();
		if(active)
			renderer.removeSprite(old);
		renderer.getTextures().deleteTexture(old.getTexture());
		Sprite p3 = renderer.getTextures().uploadBitmapTexture(textBmp);
		p3.setBlended(true);
		p3.setScaled(true);
		p3.setPivot(p3.getWidth()/2, p3.getHeight()/2);
		p3.setLayer(old.getLayer());
		// Starts at slideX if the menu is shown, else half its width off the left edge, keeping
		// the old row's y.
		p3.setPosition2d(shown ? slideX : (-(p3.getWidth()/2f) * Sprite.inverseDensity), old.getY());
		
		int color2 = pt.paint.getColor();
		p3.setColor(((color2 >> 16) & 0xff) / 255f, ((color2 >> 8) & 0xff) / 255f, 
				(color2 & 0xff) / 255f, ((color2 >> 24) & 0xff) / 255f);
		// Rebuild the keyframe tracks for the new sprite
		buildAnimations(p3, old.getY(), pt.paint, idx);
		
		// Item animators that pointed at the old sprite are retargeted, so show and hide move the
		// new one.
		for(Animator an : (ArrayList<Animator>)animators) {
			if(an.getTarget() == old)
				an.setTarget(p3);
		}
		
		pt.position = p3;
		
		if(active)
			renderer.addSprite(p3);
		renderer.getLock().unlock();
	}
	
	/**
	 * Sets only the flag handleTouch uses to skip items, and only on the first item with this
	 * actionId; the sprite's own visibility is unchanged.
	 */
	public void setItemVisible(int actionId, boolean visible) {
		for(int i = 0; i < items.size(); i++) {
			if(((PaintedSprite)items.get(i)).position.getLayer() == actionId) {
				((PaintedSprite)items.get(i)).visible = visible;
				break;
			}
		}
	}
	
	public void addItem(String label, int actionId, Paint p) {
		// Rows step downward from baseY: with baseY 400 and spacing 60, the first item sits at 340
		// and the second at 280.
		float y = baseY - (items.size() + 1) * spacing;
		
		int color = p.getColor();
		// Changes the caller's paint for the outline pass and leaves it in FILL style with stroke
		// width 0.
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(7);
		p.setColor(0xEE000000);
		int width = (int)p.measureText(label) + 14, height = (int)textHeight + 14;
		Bitmap textBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas textCan = new Canvas(textBmp);
		textCan.drawText(label, 7, ((int)p.getTextSize()) + 7, p);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(0);
		textCan.drawText(label, 7, ((int)p.getTextSize()) + 7, p);
		
		Sprite p2 = renderer.getTextures().createScaledTexture(textBmp);
		p2.setBlended(true);
		p2.setScaled(true);
		p2.setPivot(p2.getWidth()/2, p2.getHeight()/2);
		p2.setLayer(actionId);
		p2.setPosition2d(-(p2.getWidth()/2f), y);
		int color2 = p.getColor();
		p2.setColor(((color2 >> 16) & 0xff) / 255f, ((color2 >> 8) & 0xff) / 255f, 
				(color2 & 0xff) / 255f, ((color2 >> 24) & 0xff) / 255f);
		
		PaintedSprite pt = new PaintedSprite(this, label, p2, p);
		items.add(pt);
		
		// Each item gets its own animator, idle until show or hide gives it a track.
		Animator anim = new Animator();
		anim.setTarget(p2);
		anim.setPlaying(false);
		animators.add(anim);

		// size minus 1 is the new item's index, so its tracks land at the matching position in
		// each list.
		buildAnimations(p2, y, p, items.size() - 1);
		
		// Items added after attach join the renderer right away, already placed at slideX.
		if(attached) {
			renderer.getLock().lock();
			p2.setPosition2d(slideX, y);
			renderer.addSprite(p2);
			renderer.addEffect(anim);
			renderer.getLock().unlock();
		}
	}
	
	/**
	 * Does nothing if already attached; otherwise adds the highlight, every item animator and
	 * every item sprite while holding the lock once.
	 */
	public void attach() {
		if(attached) return;
		
		renderer.getLock().lock();
		
		renderer.addEffect(highlight);
		for(Animator a : (ArrayList<Animator>)animators)
			renderer.addEffect(a);
		for(PaintedSprite s : (ArrayList<PaintedSprite>)items)
			renderer.addSprite(s.position);
		
		renderer.getLock().unlock();
		
		attached = true;
	}
	
	/**
	 * Reverses attach and does nothing when already detached.
	 */
	public void detach() {
		if(!attached) return;
		
		renderer.getLock().lock();
		
		renderer.removeEffect(highlight);
		for(Animator a : (ArrayList<Animator>)animators)
			renderer.removeEffect(a);
		for(PaintedSprite s : (ArrayList<PaintedSprite>)items)
			renderer.removeSprite(s.position);
		
		renderer.getLock().unlock();
		
		attached = false;
	}
	
	/**
	 * Hit test in pixels (sprite units times density) with strict bounds. The first visible item
	 * wins. Blocks the caller 300 ms, matching the press track, then hides the sprite and reports
	 * its layer as the actionId.
	 */
	public void handleTouch(float x, float y) {
		int idx = -1;
		Sprite highlightTarget = null;
		
		renderer.getLock().lock();
		for(int i = 0; i < items.size(); i++) {
			PaintedSprite pt = (PaintedSprite)items.get(i);
			if(!pt.visible) continue;
			
			Sprite s = pt.position;
			// Sprite units are scaled by density: x 100, origin 50 and width 80 at density 2 give
			// a hit range of 100 to 260, exclusive.
			float left = (s.getX() - s.originX) * Sprite.density;
			float top = (s.getY() - s.originY) * Sprite.density;
			if(x > left &&
			   x < left + (s.getWidth() * Sprite.density) &&
			   y > top &&
			   y < top + (s.getHeight() * Sprite.density)) {
				idx = i;
				highlightTarget = s;
				break;
			}
		}
		renderer.getLock().unlock();
		
		// The lock is released between the hit test and the press start; the press track is taken
		// at the same index as the hit item.
		if(idx != -1) {
			renderer.getLock().lock();
			highlight.setTarget(highlightTarget);
			highlight.setTrack((KeyframeSet)pressSets.get(idx));
			highlight.reset();
			highlight.setPlaying(true);
			renderer.getLock().unlock();
			
			SystemClock.sleep(300);
			
			// Stays hidden until the next show restores it; with no listener set, no action is
			// reported.
			highlightTarget.setVisible(false);
			
			if(listener != null)
				listener.onAction(highlightTarget.getLayer());
		}
	}
}
