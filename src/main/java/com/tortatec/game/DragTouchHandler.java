/*
 * Turns touch events into a virtual joystick drag. A pointer is captured only when it goes down
 * within tapRadius of the fixed down point. As it moves, the vector from the pointer back to its
 * touch point is stored as a delta, which the getters divide by scale and dispatchDrag uses to
 * place the knob. Y is flipped against originY, and an up event clears the drag.
 */
package com.tortatec.game;

import android.view.MotionEvent;

import app.engine.Sprite;

public class DragTouchHandler {

	private boolean enabled;
	/**
	 * Deltas hold the last accepted drag vector. Offsets hold the delta at the moment the touch
	 * point was re-based, so the drag carries on from there.
	 */
	private float deltaX,deltaY,scale,touchX,touchY,downX,downY,originY,offsetX,offsetY;
	private Sprite knob;
	private int pointerId = MotionEvent.INVALID_POINTER_ID;
	private float tapRadius;

	private void onMove(MotionEvent event) {
		boolean found = false;
		int i;
		for(i=0;i<event.getPointerCount();i++) {
			if(event.getPointerId(i)==pointerId) {
				found = true;
				break;
			} 
		}
		if(!found) return;
		float x = event.getX(i);
		float y = originY-event.getY(i);
		float distX = touchX-x+offsetX;
		float distY = touchY-y+offsetY;
		float distOrigin = (float) Math.sqrt(distX*distX+distY*distY);
		// Moving farther than scale from the touch point freezes the delta. If such a pointer is
		// back within tapRadius of the down point, the touch point is re-based. Example: scale
		// 100, touch at (50, 50), pointer at (50, -30) gives distY 80, so normalized Y is 0.8.
		if(distOrigin>scale) {
			distX = downX-x;
			distY = downY-y;
			distOrigin = (float) Math.sqrt(distX*distX+distY*distY);
			if(distOrigin<tapRadius) {
				touchX = x;
				touchY = y;
				offsetX = deltaX;
				offsetY = deltaY;
			}		
		} else {
			deltaX = distX;
			deltaY = distY;
		}
	}

	public void onTouchEvent(MotionEvent event) {
		if(!enabled) return;
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_UP:
			if(event.getPointerId(event.getActionIndex())!=pointerId) {
				onMove(event);
				break;
			}
			// the tracked pointer went up: reset like ACTION_UP
		case MotionEvent.ACTION_UP:
			touchX = 0;
			touchY = 0;
			pointerId = MotionEvent.INVALID_POINTER_ID;
			deltaX = 0;
			deltaY = 0;
			offsetX = 0;
			offsetY = 0;
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if(pointerId==MotionEvent.INVALID_POINTER_ID) {
				float x=0;
				float y=0;
				float dx,dy,tmp;
				boolean found = false;
				for(int i = 0;i<event.getPointerCount();i++) {
					x = event.getX(i);
					y = originY-event.getY(i);
					dx = downX - x;
					dy = downY - y;
					tmp = (float) Math.sqrt(dx*dx+dy*dy);
					// The loop has no break, so the last pointer inside tapRadius is the one
					// captured.
					if(tmp > tapRadius) continue;					
					pointerId = event.getPointerId(i);
					found = true;
					touchX = x;
					touchY = y;
				}
				if(!found) return;
			} else {
				onMove(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(event);
			break;
		}
	}

	public DragTouchHandler(float _tap_radius,float _scale,float _down_x,float _down_y,float _origin_y) {
		this.tapRadius = _tap_radius;
		this.scale = _scale;
		this.downX = _down_x;
		this.downY = _down_y;
		this.originY = _origin_y;
		this.offsetX = 0;
		this.offsetY = 0;
		this.enabled = true;
	}
	
	public float getNormalizedDeltaX() {
		return deltaX/scale;
	}

	public void setKnob(Sprite knob) {
		this.knob = knob;
	}	

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public float getNormalizedDeltaY() {
		return deltaY/scale;
	}

	public int getActivePointerId() {
		return pointerId;
	}
	
	/**
	 * setKnob must have been called first. The sprite moves opposite to the drag, measured
	 * from the down point.
	 */
	public void dispatchDrag() {
		if(!enabled) return;
		knob.setPosition2d(downX-deltaX,downY-deltaY);
	}
}
