/*
 * Plays a KeyframeSet on an AnimationTarget. advance adds the elapsed time, and once time passes
 * the track length it stops and notifies the listener, unless looping. It then pushes interpolated
 * values for each channel that has at least two keys. Playing starts true at time 0.
 */
package app.engine.scene;

import java.util.ArrayList;

public class Animator implements Tickable {
	private KeyframeSet track;
	private AnimationTarget target;
	private int time;
	private float[] values;
	
	private AnimationListener listener;
	
	private boolean looping;
	private boolean playing;
	
	private String name;
	
	/**
	 * pos becomes the first key later than time; before the first key or after the last, that end
	 * key is copied. The later key's mode shapes the segment, with u as the fraction covered. NONE
	 * holds the earlier value, LINEAR is straight, QUADRATIC is u squared and QUNATRATIC (also
	 * INTERP_SMOOTH) is u(2-u). QUARTIC is 4u(1-u), which peaks at the target and returns to the
	 * start. From 0 to 10 at u=0.5 these give 5, 2.5, 7.5 and 10.
	 */
	private void interpolate(ArrayList set, float[] output) {
		int pos;
		int delta;
		for (pos = 0; pos < set.size(); pos++)
		{			
			if (time < ((Keyframe) set.get(pos)).time) break;			
		}
		if (pos == set.size())  //last
		{
			for (int offset = 0; offset
					 < ((Keyframe) set.get(pos - 1)).values.length; 
					 offset++)
			{				
				output[offset] = ((Keyframe) set.get(pos - 1)).values[offset];
			}
		}
		else if (pos == 0)  //first
		{
			for (int offset = 0; offset < ((Keyframe) set.get(0)).values.length; 
					 offset++)
			{				
				output[offset] = ((Keyframe) set.get(0)).values[offset];
			}
		}
		else {
			Keyframe kf1 = ((Keyframe) set.get(pos - 1));
			Keyframe kf2 = ((Keyframe) set.get(pos));
			
			if (kf2.interpolation == Keyframe.INTERP_NONE)  //constant value
			{
				for (int offset = 0; offset < kf1.values.length; offset++)
				{
					output[offset] = kf1.values[offset];
				}
			}
			else {
				delta = kf2.time - kf1.time;
				
				float x = (time - kf1.time);
				
				float coeff = 1;
				switch (kf2.interpolation)
				{
					case Keyframe.INTERP_QUADRATIC:
						coeff = 1.0f / delta * (time - kf1.time);
						break;
					case Keyframe.INTERP_QUNATRATIC: //smooth
						coeff = 2.0f - 1.0f / delta * (time - kf1.time);						
						break;
					case Keyframe.INTERP_QUARTIC:
						coeff = 1.0f - 1.0f / delta * (time - kf1.time);
						break;
				}
				
				for (int offset = 0; offset < kf1.values.length; offset++)
				{
					switch (kf2.interpolation)
					{
						case Keyframe.INTERP_QUADRATIC:
						case Keyframe.INTERP_QUNATRATIC: //smooth						
							output[offset] = kf1.values[offset];
							output[offset] += (kf2.values[offset] - kf1.values[offset]) / delta * x * coeff;
							break;							
						case Keyframe.INTERP_QUARTIC:
							output[offset] = kf1.values[offset];
							output[offset] += (kf2.values[offset] - kf1.values[offset]) * 4 / delta * x * coeff;
							break;
						case Keyframe.INTERP_LINEAR:												
							output[offset] = kf1.values[offset];
							output[offset] += (kf2.values[offset] - kf1.values[offset]) / delta * x;
							break;
					}
				}
			}
		}
	}
	
	public Animator() {
		// Four slots fit the widest channels, rotation and colour.
		values = new float[4];
		
		looping = false;
		playing = true;
		this.time = 0;
		
		this.name = "";
	}
	
	public AnimationTarget getTarget() {
		return target;
	}
	
	@Override
	public void advance(int elapsed) {
		if (!playing) return;
		time += elapsed;
		// Wrapping by the track length needs that length to be nonzero.
		if (looping) time = time % track.getDuration();
		else
		if (time > track.getDuration()) 
		{
			playing = false;
			if (listener != null) listener.onAnimationEnd(this);
		}
		
		// A channel with fewer than two keys leaves the target untouched.
		if (track.getPositions().size() > 1) 
		{
			interpolate(track.getPositions(), values);
			target.setPosition(values[0], values[1], values[2]);
		}
		
		if (track.getRotations().size() > 1) 
		{
			interpolate(track.getRotations(), values);
			target.setRotation(values[0], values[1], values[2], values[3]);
		}
		
		if (track.getScales().size() > 1) 
		{
			interpolate(track.getScales(), values);
			target.setScale(values[0], values[1], values[2]);
		}		
		
		if (track.getColors().size() > 1) 
		{
			interpolate(track.getColors(), values);
			target.setColor(values[0], values[1], values[2], values[3]);
		}
	}
	
	public void setListener(AnimationListener listener)
	{
		this.listener = listener;
	}
	
	public void setTrack(KeyframeSet track) {
		this.track = track;
		
		this.time = 0;
	}
	
	public void setTarget(AnimationTarget target) {
		this.target = target;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setPlaying(boolean value){
		playing = value;
	}
	
	public String getName(){
		return this.name;
	}

	public void setTime(int value)
	{
		time = value;	
	}
		
	public void setLooping(boolean value)
	{
		looping = value;
	}
	
	/**
	 * Applies the time-0 values, then leaves the animator paused; advance(0) cannot reach the end,
	 * since the track length is never negative.
	 */
	public void reset()
	{
		this.time = 0;
		playing = true;
		advance(0);
		playing = false;
	}
}
