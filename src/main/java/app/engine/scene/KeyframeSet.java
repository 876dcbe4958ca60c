/*
 * Keeps position, rotation, scale and colour keys, each list sorted by time. The length equals the
 * latest key time added to any list and never falls below 0.
 */
package app.engine.scene;

import java.util.ArrayList;

public class KeyframeSet {
	private ArrayList positions, rotations, scales, colors;
	private int duration;
	
	/**
	 * Inserts before the first key with a strictly later time, so a key whose time is already
	 * present goes after the keys that share it.
	 */
	private void insertSorted(ArrayList list, Keyframe keyframe)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (((Keyframe) list.get(i)).time > keyframe.time)
			{				
				list.add(i, keyframe);
				if (keyframe.time > duration) duration = keyframe.time;			
				return;
			}
		}
		list.add(keyframe);
		if (keyframe.time > duration) duration = keyframe.time;		
	}
	
	public ArrayList getColors() {
		return colors;
	}
	
	public void addColor(Keyframe keyframe)
	{
		insertSorted(colors, keyframe);		
	}
	
	public ArrayList getPositions() {
		return positions;
	}
	
	public void addPosition(Keyframe keyframe)
	{
		insertSorted(positions, keyframe);		
	}
	
	public ArrayList getRotations() {
		return rotations;
	}
	
	public void addRotation(Keyframe keyframe)
	{
		insertSorted(rotations, keyframe);		
	}
	
	public ArrayList getScales() {
		return scales;
	}
	
	public void addScale(Keyframe keyframe)
	{
		insertSorted(scales, keyframe);		
	}	

	
	public KeyframeSet() {
		positions = new ArrayList();
		rotations = new ArrayList();
		scales = new ArrayList();
		colors = new ArrayList();
		
		this.duration = 0;
	}

	public int getDuration() {
		return duration;
	}
}
