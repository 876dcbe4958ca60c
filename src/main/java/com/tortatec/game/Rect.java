/*
 * Integer rectangle with an overlap test for axis-aligned line segments.
 */
package com.tortatec.game;

public class Rect {

	public int left, top, right, bottom;
	
	public Rect(int left,int top,int right,int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	/**
	 * A rectangle with left equal to right is treated as a vertical segment, and any other as
	 * horizontal. Segments on the same line overlap when their spans cross, and perpendicular
	 * segments when they cross each other. Strict comparisons mean that ends which only touch do
	 * not count.
	 */
	public boolean overlaps(Rect rect) {		
		int a0,a1,b0,b1,c0,c1,d0,d1;
		a0 = left<right?left:right;
		a1 = left>=right?left:right;
		b0 = top<bottom?top:bottom;
		b1 = top>=bottom?top:bottom;
		c0 = rect.left<rect.right?rect.left:rect.right;		
		c1 = rect.left>=rect.right?rect.left:rect.right;
		d0 = rect.top>=rect.bottom?rect.top:rect.bottom;
		d1 = rect.top<rect.bottom?rect.top:rect.bottom;		
		if(a0==a1) {
			if(c0==c1) {
				if(c0==a0) {
					if((b0<d0&&b1>d0)||(b0<d1&&b1>d1)||(d1<b1&&d0>b1))
						return true;  
				}
			} else {				
				if((c0<a0&&c1>a0)&&(d1>b0&&d1<b1))
					return true;
			}
		} else {
			if(d0==d1) {
				if(d0==b0) {
					if((a0<c0&&a1>c0)||(a0<c1&&a1>c1)||(c0<a1&&c1>a1))
						return true;
				}
			} else {
				if((a0<c0&&a1>c0)&&(d1<b0&&d0>b0))
					return true;
			}
		}
		return false;
	}
}
