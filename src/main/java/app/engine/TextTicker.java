/*
 * Builds pages of animated text for a ticker. addText draws each string with a dark outline into a
 * bitmap sprite, and buildAnimations or rebuildAll gives every item a keyframe track with a
 * staggered start. start then hands all sprites and animators to the shared SceneRenderer, with
 * only the first page playing. The last animator of each page reports its end back here; the page
 * is then hidden and the next one replayed, wrapping round, until stop removes them all. Pages
 * must exist through addPage before texts go on them, and a build must run before start.
 */
package app.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import app.engine.scene.Animator;
import app.engine.scene.AnimationListener;
import app.engine.scene.Keyframe;
import app.engine.scene.KeyframeSet;
import app.util.KeyframeUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class TextTicker implements AnimationListener {	

	private Context context;
	
	private SceneRenderer renderer;
	
	/**
	 * Holds ItemList objects, indexed by the pageIndex given to addText and by currentPage.
	 */
	private ArrayList pages;
	private boolean running;
	private int currentPage;
	
	/**
	 * Time each page stays shown under buildPageTimeline, in the animator's time units; 7000
	 * unless setInterval changes it.
	 */
	private int interval;
	
	/**
	 * ARGB fill colour read when a text is added, so changing it affects only later texts.
	 */
	private int textColor;
	
	private Listener listener;

	private DisplayMetrics displayMetrics;
	
	public void addText(String text, int pageIndex, int fontSize, boolean centered)
	{		
		// The font asset is loaded again on every call.
		Typeface typeface = Typeface.createFromAsset(this.context.getAssets(),
								                     "fonts/babind.ttf");
		
		Paint paint = new Paint();
		paint.setColor(this.textColor);
		paint.setTypeface(typeface);
		paint.setTextSize(fontSize);

		// Kept so the fill pass can restore it after the outline pass switches the paint to grey.
		int textColor = paint.getColor();
		
		// Outline pass first: a wide grey stroke drawn under the fill leaves a dark border round
		// the glyphs.
		paint.setStyle(Paint.Style.STROKE);
		// Stroke is a quarter of the font size but at least 1; fontSize 40 gives 10, fontSize 3
		// gives 1.
		int strokeWidth = fontSize / 4;
		if (strokeWidth < 1) strokeWidth = 1;
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(0xdf444444);
		
		int textWidth = (int) paint.measureText(text);		
		// The bitmap is padded by the stroke on each side; text measuring 200 at fontSize 40 gives
		// a 220 by 60 bitmap.
		int w = textWidth + strokeWidth * 2;
		int h = fontSize + strokeWidth * 2;
		
		Bitmap textHolder = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(textHolder);
		
		// The baseline sits at text size plus stroke, 50 in that example, so the outline stays
		// inside the bitmap.
		canvas.drawText(text, strokeWidth, (int) paint.getTextSize() + strokeWidth, paint);
		
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		
		canvas.drawText(text, strokeWidth, (int) paint.getTextSize() + strokeWidth, paint);		

		Sprite sprite;
		if (centered) sprite = renderer.textures.uploadBitmapTexture(textHolder);
		else sprite = renderer.textures.createScaledTexture(textHolder);
		sprite.setBlended(true);
		sprite.setScaled(true);
		sprite.setRotated(true);
				
		// Centre pivot, so the tracks scale and rotate the sprite in place.
		sprite.setPivot(sprite.getWidth() / 2, sprite.getHeight() / 2);
		
		sprite.setVisible(true);
		
		// pageIndex must name a page already made by addPage, or ArrayList.get throws.
		TickerItem newItem = new TickerItem();
		newItem.sprite = sprite;
		// Layout spacing comes from the font size, not the bitmap, so items of one size are spaced
		// evenly.
		newItem.width = fontSize + 8; 
		
		((ItemList) pages.get(pageIndex)).items.add(newItem);
	}
	
	/**
	 * With manual true, track lengths come from setDuration; otherwise each page is built by
	 * buildPageTimeline from the interval field.
	 */
	public void buildAnimations(boolean manual)
	{	
		for (Iterator<ItemList> iterator = pages.iterator(); 
			 iterator.hasNext();)
		{
			ItemList currentList = iterator.next();
			if (manual)
			{
				// _duration stays -1 until setDuration is called, which picks a stagger of 200 and
				// a length of 8000. Otherwise the stagger, held in a local that shadows the
				// interval field, is 2.5% of the length, so 4000 gives 100.
				int duration = this._duration;
				int interval;
				Animator lastAnimator = null;
				if (duration < 0)
				{						
					interval = 200;
					duration = 8000;
				}
				else interval = (int) (0.025f * duration);	

				// Grow-in ends at 12.5% of the length and shrink-out starts at 87.5%: 1000 and
				// 7000 for a length of 8000.
				int ivl2 = (int) (0.125f * duration);
				int ivl3 = (int) (0.875f * duration);			
				
				int totalWidth = 0;
				for (Iterator<TickerItem> iterator2 = currentList.items.iterator();
					 iterator2.hasNext();)
				{
					totalWidth += iterator2.next().width;
				}
				
				// Items are stacked along the second position coordinate, centred on half the
				// screen height H. The first item gets the highest value, and each later one moves
				// down by its width, so three items of width 48 are centred at H+48, H and H-48.
				int startX = (int)(totalWidth / 2 +
							  (displayMetrics.heightPixels / 2) * Sprite.inverseDensity);

				for (int i = 0; i < currentList.items.size(); i++)
				{
					// Each item starts one stagger later than the one before it.
					int offset = i * interval;				
					TickerItem item = (TickerItem) currentList.items.get(i);
					KeyframeSet keyframes = new KeyframeSet();
					
					int x = startX - item.width / 2;

					Keyframe key1, key2;
					
					// Every position key uses INTERP_NONE, so the sprite jumps. It is parked at
					// minus its width until offset, sits at half the screen width from offset to
					// offset+duration, and is parked again one unit later.
					key1 = new Keyframe(3);
					key1.interpolation = Keyframe.INTERP_NONE;
					key1.values[0] = -item.sprite.getWidth();
					key1.values[1] = x;
					key1.values[2] = 0;
					key1.time = 0;
					// The key returned by KeyframeUtils.addKeyframe is filled next; the last one
					// is added with addPosition.
					key2 = KeyframeUtils.addKeyframe(keyframes, key1, 3);
					
					key2.interpolation = Keyframe.INTERP_NONE;
					key2.values[0] = (displayMetrics.widthPixels / 2) * Sprite.inverseDensity;
					key2.values[1] = x;
					key2.values[2] = 0;
					key2.time = offset;
					key1 = KeyframeUtils.addKeyframe(keyframes, key2, 3);				
					
					key1.interpolation = Keyframe.INTERP_NONE;
					key1.values[0] = (displayMetrics.widthPixels / 2) * Sprite.inverseDensity;
					key1.values[1] = x;
					key1.values[2] = 0;
					key1.time = offset + duration;
					key2 = KeyframeUtils.addKeyframe(keyframes, key1, 3);

					key2.interpolation = Keyframe.INTERP_NONE;
					key2.values[0] = -item.sprite.getWidth();
					key2.values[1] = x;
					key2.values[2] = 0;
					key2.time = offset + duration + 1;

					keyframes.addPosition(key2);					
					
					startX -= item.width;
					
					// Scale holds at 1 while the sprite is parked, drops to 0.001 at offset and
					// grows with smooth easing to full size by offset+ivl2. It holds until
					// offset+ivl3, then shrinks to 0.001 by offset+duration.
					key1 = new Keyframe(3);
					key1.interpolation = Keyframe.INTERP_NONE;
					key1.values[0] = 1.0f;
					key1.values[1] = 1.0f;
					key1.values[2] = 1.0f;
					key1.time = 0;
					keyframes.addScale(key1);
					
					key1 = new Keyframe(3);
					key1.interpolation = Keyframe.INTERP_NONE;
					key1.values[0] = 0.001f;
					key1.values[1] = 0.001f;
					key1.values[2] = 1.0f;
					key1.time = offset;
					keyframes.addScale(key1);
					
					key1 = new Keyframe(3);
					key1.interpolation = Keyframe.INTERP_SMOOTH;
					key1.values[0] = 1.0f;
					key1.values[1] = 1.0f;
					key1.values[2] = 1.0f;
					key1.time = offset + ivl2;
					keyframes.addScale(key1);
					
					key1 = new Keyframe(3);
					key1.interpolation = Keyframe.INTERP_NONE;
					key1.values[0] = 1.0f;
					key1.values[1] = 1.0f;
					key1.values[2] = 1.0f;
					key1.time = offset + ivl3;
					keyframes.addScale(key1);
					
					key1 = new Keyframe(3);
					key1.interpolation = Keyframe.INTERP_SMOOTH;
					key1.values[0] = 0.001f;
					key1.values[1] = 0.001f;
					key1.values[2] = 1.0f;
					key1.time = offset + duration;
					keyframes.addScale(key1);					

					// Rotation about the z axis runs linearly from 0 at time 0 to 360 at
					// offset+ivl2 and holds there. It restarts from 0 at offset+ivl3 and runs to
					// -360 at offset+duration.
					key1 = new Keyframe(4);
					key1.interpolation = Keyframe.INTERP_NONE;
					key1.values[0] = 0.0f;
					key1.values[1] = 0.0f;
					key1.values[2] = 0.0f;
					key1.values[3] = 1.0f;
					key1.time = 0;
					keyframes.addRotation(key1);
					
					key1 = new Keyframe(4);
					key1.interpolation = Keyframe.INTERP_LINEAR;
					key1.values[0] = 360.0f;
					key1.values[1] = 0.0f;
					key1.values[2] = 0.0f;
					key1.values[3] = 1.0f;
					key1.time = offset + ivl2;
					keyframes.addRotation(key1);
					
					key1 = new Keyframe(4);
					key1.interpolation = Keyframe.INTERP_NONE;
					key1.values[0] = 0.0f;
					key1.values[1] = 0.0f;
					key1.values[2] = 0.0f;
					key1.values[3] = 1.0f;
					key1.time = offset + ivl3;
					keyframes.addRotation(key1);
					
					key1 = new Keyframe(4);
					key1.interpolation = Keyframe.INTERP_LINEAR;
					key1.values[0] = -360.0f;
					key1.values[1] = 0.0f;
					key1.values[2] = 0.0f;
					key1.values[3] = 1.0f;
					key1.time = offset + duration;
					keyframes.addRotation(key1);					
					
					Animator animator = new Animator();
							
					animator.setTrack(keyframes);
					animator.setTarget(item.sprite);
					
					item.animator = animator;		
					item.track = keyframes;					
					
					lastAnimator = animator;
				}
				// The last item has the largest offset, so its track ends last and triggers the
				// page change. A page with no items has no animator to listen to.
				if (lastAnimator != null)
					lastAnimator.setListener(this);
			}
			else
			{
				buildPageTimeline(currentList);
			}
		}
	}
	
	public TextTicker(Context context, DisplayMetrics displayMetrics,
					  SceneRenderer renderer)
	{
		pages = new ArrayList();
		this.context = context;
		this.renderer = renderer;
		this.displayMetrics = displayMetrics;
		
		this.running = false;
		
		// -1 marks that no duration was set, which buildAnimations treats as the 8000 default.
		this._duration = -1;
				
		this.textColor = 0xff9eccff;
		
		this.interval = 7000;
	}
	
	/**
	 * Builds the default track for one page: entrances staggered by 200, a pop-in that overshoots,
	 * a hold and a shrink-out. It adds no rotation keys, so Animator leaves rotation untouched.
	 */
	private void buildPageTimeline(ItemList currentList)
	{
		// Read before the local interval below shadows the field.
		int duration = interval;
		
		int interval = 200;
		int ivl3 = 1400;
		
		Animator lastAnimator = null;

		// Each item stays on screen for interval plus 1000. With 7000, an item at offset 400
		// appears at 400 and is parked at 8401, which is also its track length.
		int ivl2 = duration + 1000;

		int totalWidth = 0;
		for (Iterator<TickerItem> iterator2 = currentList.items.iterator();
			 iterator2.hasNext();)
		{
			totalWidth += iterator2.next().width;
		}
		
		int startX = (int)(totalWidth / 2 +
					  (displayMetrics.heightPixels / 2) * Sprite.inverseDensity);

		for (int i = 0; i < currentList.items.size(); i++)
		{
			int offset = i * interval;				
			TickerItem item = (TickerItem) currentList.items.get(i);
			KeyframeSet keyframes = new KeyframeSet();
			
			int x = startX - item.width / 2;

			Keyframe key1, key2;
			
			key1 = new Keyframe(3);
			key1.interpolation = Keyframe.INTERP_NONE;
			key1.values[0] = -item.sprite.getWidth();
			key1.values[1] = x;
			key1.values[2] = 0;
			key1.time = 0;
			key2 = KeyframeUtils.addKeyframe(keyframes, key1, 3);
			
			key2.interpolation = Keyframe.INTERP_NONE;
			key2.values[0] = (displayMetrics.widthPixels / 2) * Sprite.inverseDensity;
			key2.values[1] = x;
			key2.values[2] = 0;
			key2.time = offset;
			key1 = KeyframeUtils.addKeyframe(keyframes, key2, 3);				
			
			key1.interpolation = Keyframe.INTERP_NONE;
			key1.values[0] = (displayMetrics.widthPixels / 2) * Sprite.inverseDensity;
			key1.values[1] = x;
			key1.values[2] = 0;
			key1.time = offset + ivl2;
			key2 = KeyframeUtils.addKeyframe(keyframes, key1, 3);

			key2.interpolation = Keyframe.INTERP_NONE;
			key2.values[0] = -item.sprite.getWidth();
			key2.values[1] = x;
			key2.values[2] = 0;
			key2.time = offset + ivl2 + 1;

			keyframes.addPosition(key2);					
			
			startX -= item.width;
			
			key1 = new Keyframe(3);
			key1.interpolation = Keyframe.INTERP_NONE;
			key1.values[0] = 1.0f;
			key1.values[1] = 1.0f;
			key1.values[2] = 1.0f;
			key1.time = 0;
			keyframes.addScale(key1);
			
			key1 = new Keyframe(3);
			key1.interpolation = Keyframe.INTERP_NONE;
			key1.values[0] = 0.001f;
			key1.values[1] = 0.001f;
			key1.values[2] = 1.0f;
			key1.time = offset;
			keyframes.addScale(key1);
			
			// Scale overshoots to 1.3 by 1000 after entry and eases quadratically back to 1.0 by
			// 1400. It then holds until offset+duration and shrinks to 0.001 by offset+ivl2.
			key1 = new Keyframe(3);
			key1.interpolation = Keyframe.INTERP_SMOOTH;
			key1.values[0] = 1.3f;
			key1.values[1] = 1.3f;
			key1.values[2] = 1.3f;
			key1.time = offset + 1000;
			keyframes.addScale(key1);
			
			key1 = new Keyframe(3);
			key1.interpolation = Keyframe.INTERP_QUADRATIC;
			key1.values[0] = 1.0f;
			key1.values[1] = 1.0f;
			key1.values[2] = 1.0f;
			key1.time = offset + ivl3;
			keyframes.addScale(key1);
			
			key1 = new Keyframe(3);
			key1.interpolation = Keyframe.INTERP_NONE;
			key1.values[0] = 1.0f;
			key1.values[1] = 1.0f;
			key1.values[2] = 1.0f;
			key1.time = offset + duration;
			keyframes.addScale(key1);
			
			key1 = new Keyframe(3);
			key1.interpolation = Keyframe.INTERP_SMOOTH;
			key1.values[0] = 0.001f;
			key1.values[1] = 0.001f;
			key1.values[2] = 1.0f;
			key1.time = offset + ivl2;
			keyframes.addScale(key1);					
			
			Animator animator = new Animator();
					
			animator.setTrack(keyframes);
			animator.setTarget(item.sprite);
			
			item.animator = animator;		
			item.track = keyframes;					
			
			lastAnimator = animator;
		}
		// A page with no items has no animator to listen to.
		if (lastAnimator != null)
			lastAnimator.setListener(this);		
	}
			
	public void addPage()
	{
		pages.add(new ItemList());
	}
	
	/**
	 * Affects only tracks built afterwards by buildPageTimeline.
	 */
	public void setInterval(int value)
	{
		interval = value;
	}
	
	public void setListener(Listener value)
	{
		listener = value;
	}
	
	/**
	 * Called by the last item of the current page once its track passes its length. It hides that
	 * page, moves currentPage on with wrap to 0 and restarts the next page from time 0. With a
	 * single page, the same page is hidden, then shown and replayed.
	 */
	@Override
	public void onAnimationEnd(Animator animator) {
		ItemList previousList = (ItemList) pages.get(currentPage);
		
		currentPage++;
		if (currentPage >= pages.size()) currentPage = 0;
		ItemList currentList = (ItemList) pages.get(currentPage);
		
		renderer.getLock().lock();
		for (Iterator<TickerItem> iterator = previousList.items.iterator();
				 iterator.hasNext();)
		{
			iterator.next().sprite.setVisible(false);
		}		
		for (Iterator<TickerItem> iterator = currentList.items.iterator();
				 iterator.hasNext();)
		{
			TickerItem item = iterator.next();
			// reset applies the values at time 0 but leaves the animator paused, so setPlaying
			// must follow.
			item.animator.reset();
			item.sprite.setVisible(true);
			item.animator.setPlaying(true);
		}
		renderer.getLock().unlock();
		
		// Notified only after the renderer lock is released.
		if (listener != null) listener.onEvent(this);
	}

	/**
	 * Registers every item's sprite and animator with the renderer and resets each animator to
	 * time 0; only page 0 is made visible and playing. Every item needs an animator from a build
	 * first.
	 */
	public void start()
	{
		currentPage = 0;
		renderer.getLock().lock();
		for (int j = 0; j < pages.size(); j++)
		{			
			ItemList currentList = (ItemList) pages.get(j); 
			for (Iterator<TickerItem> iterator = currentList.items.iterator();
				 iterator.hasNext();)
			{
				TickerItem item = iterator.next();
				renderer.addSprite(item.sprite);
				
				item.animator.reset();
				
				renderer.addEffect(item.animator);
				if (j == 0)
				{
					item.sprite.setVisible(true);
					item.animator.setPlaying(true);
				}				
				else 
				{
					item.sprite.setVisible(false);
					item.animator.setPlaying(false);
				}
			}
		}
		renderer.getLock().unlock();
		this.running = true;
	}
	
	private int _duration;
	/**
	 * Read at the next buildAnimations(true); a negative value restores the defaults.
	 */
	public void setDuration(int value)
	{
		this._duration = value;
	}
	
	/**
	 * Rebuilds every page with buildPageTimeline, whatever mode built it before.
	 */
	public void rebuildAll() 
	{
		for (Iterator<ItemList> iterator = pages.iterator(); 
				 iterator.hasNext();)
		{
			buildPageTimeline(iterator.next());
		}		
	}	
	
	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}
	
	public boolean isRunning()
	{
		return this.running;
	}
	
	/**
	 * Removes all sprites and animators from the renderer; currentPage is reset by the next start.
	 */
	public void stop()
	{
		renderer.getLock().lock();
		for (Iterator<ItemList> iterator2 = pages.iterator(); iterator2.hasNext();)
		{
			ItemList currentList = iterator2.next();	
			for (Iterator<TickerItem> iterator = currentList.items.iterator();
					 iterator.hasNext();)
			{
				TickerItem item = iterator.next();
				renderer.removeSprite(item.sprite);
				renderer.removeEffect(item.animator);
			}
		}
		renderer.getLock().unlock();
		this.running = false;
	}
}
