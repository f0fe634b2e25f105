/*
 * Holds up to 128 keyframe values. On place(), value is set by linear interpolation between
 * neighbouring nodes, at a position taken from an eased fraction of the current time between begin
 * and end. set either extends a window that is still running by ts or starts a new one at t0.
 * Reaching the end clears the nodes, and further adds past the limit are ignored.
 */
package com.lanlelin.ui.controls.images.statics;

public class Interpolation {
	private static final int size = 128;

	public long begin;
	public long end;
	public float value;

	private float[] node;
	public int length;

	public Interpolation() {
		node = new float[size];
		length = 0;
		set(0, 0);
	}

	public void clear() {
		length = 0;
		set(0, 0);
	}

	public void deferredSet(long t0, long ts) {
		begin = t0;
		end = begin+ts;
	}
	
	public void set(long t0, long ts) {
		if (end > t0) end += ts;
		else {
			begin = t0;
			end = t0+ts;
		}
	}

	public void add(float x) {
		if (length < size) {
			node[length] = x;
			length++;
		}
	}

	public void place() {
		if (length != 0) {
			float normalized = normalizedNow(begin, end);

			float relative = normalized*(length-1);
			if (Math.floor(relative) == relative) value = node[(int)relative];
			else {
				int i0 = (int)Math.floor(relative);
				int i1 = i0+1;
				float subrelative = relative-i0;
				float bx = node[i1]-node[i0];
				value = node[i0]+bx*subrelative;
			}

			if (normalized == 1) length = 0;
		}
	}

	public static float normalizedNow(long t0, long t1) {
		long now = System.currentTimeMillis();
		float result;
		if (now < t0) result = 0.0f;
		else if (now > t1) result = 1.0f;
		else result = (float)(now-t0)/(t1-t0);

		// Quadratic ease in and out: a raw 0.25 becomes 0.5 and then 0.125, and a raw 0.75 becomes
		// 0.5 and then 0.875.
		if (result < 0.5f) {
			result *= 2.0f;
			result = result*result*0.5f;
		}
		else {
			result = (result-0.5f)*2.0f;
			result = (1.0f-(1-result)*(1-result))*0.5f+0.5f;
		}
		return result;
	}

}
