/*
 * Pairs two Interpolation objects so that the x and y keyframes share one time window; add pushes
 * a point, place refreshes x and y, and size reports the x node count.
 */
package com.lanlelin.ui.controls.images.statics;

public class Path {

	public Interpolation ix;
	public Interpolation iy;

	public float x;
	public float y;

	public Path() {
		ix = new Interpolation();
		iy = new Interpolation();
		set(0, 0);
	}

	public void clear() {
		ix.clear();
		iy.clear();
	}

	public void deferredSet(long t0, long ts){
		ix.deferredSet(t0, ts);
		iy.deferredSet(t0, ts);
	}

	public void set(long t0, long ts){
		ix.set(t0, ts);
		iy.set(t0, ts);
	}

	public void add(float x, float y){
		ix.add(x);
		iy.add(y);
	}

	public void place(){
		ix.place();
		iy.place();
		x = ix.value;
		y = iy.value;
	}

	public int size() {
		return ix.length;
	}

}
