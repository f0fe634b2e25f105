/*
 * Adds a 2D position, pivot, scale and rotation to the drawable tree and converts event
 * coordinates into each node's local space before handing them to children. A node's x and y are
 * in its parent's local space, and the pivot is the local point that lands on (x, y). Sizes bubble
 * upward: moving or adding a child grows the parent's width and height to cover it, and these
 * paths never shrink them. Clicks are hit-tested against the node's box and tried on children from
 * last to first, so the child drawn on top answers first.
 */
package com.lanlelin.ui.vubeph;

import javax.microedition.khronos.opengles.GL10;

public class VubephDrawable2D extends VubephDrawable {
	public int contextId = -1;
	public String ctrl_name;

	public VubephDrawable2D parent2D;
	
	public float rotation;

	protected float x;
	protected float y;
	public float width;
	public float height;
	
	protected float pivot_x;
	protected float pivot_y;
	
	public float scale_x;
	public float scale_y;
	
	public VubephDrawable2D(String name) {
		super();
		this.ctrl_name = name;
		this.x = 0; this.y = 0; this.width = 0; this.height = 0;
		this.pivot_x = 0; this.pivot_y = 0;
		this.scale_x = 1; this.scale_y = 1;
	}
	
	public void setPivot(float _x, float _y) {
		this.pivot_x = _x; this.pivot_y = _y;
	}
	
	public void centerPivot() {
		// Uses the current width and height, so call it after the size is set.
		this.pivot_x = this.width * 0.5f; this.pivot_y = this.height * 0.5f;
	}
	
	public boolean propagateClick(float cx, float cy) {
		boolean result = false;
		if (this.hitTest(cx, cy)) {
			// Local coordinates are cx - x + pivot_x: with x = 100, pivot_x = 20 and cx = 150, nx
			// is 70. Scale and rotation are not applied here.
			float nx = cx-x+this.pivot_x; float ny = cy-y+this.pivot_y;
			if (this.raiseClick(nx, ny)) result = true;
			else for (int i=this.numChildren-1; i>=0; i--) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) if (nextItem.propagateClick(nx, ny)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean propagateMove(float cx, float cy) {
		boolean result = false;
		// No hit test here, so moves and releases reach handlers even outside the box.
		float nx = cx-x+this.pivot_x; float ny = cy-y+this.pivot_y;
		if (this.raiseMove(nx, ny)) result = true;
		else 
			for (int i=this.numChildren-1; i>=0; i--) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) if (nextItem.propagateMove(nx, ny)) {
					result = true;
					break;
				}
			}
		return result;
	}
	
	public boolean propagateUp(float cx, float cy) {
		boolean result = false;
		float nx = cx-x+this.pivot_x; float ny = cy-y+this.pivot_y;
		if (this.raiseUp(nx, ny)) result = true;
		else {
			for (int i=this.numChildren-1; i>=0; i--) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) if (nextItem.propagateUp(nx, ny)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	@Override
	public void Draw(GL10 gl) {
		// This order makes scaling and rotation, in degrees about z, happen around the pivot,
		// which then sits at (x, y).
		gl.glTranslatef(this.x, this.y, 0);
		gl.glScalef(this.scale_x, this.scale_y, 1f);
		gl.glRotatef(this.rotation, 0f, 0f, 1f);
		gl.glTranslatef(-this.pivot_x, -this.pivot_y, 0);
	}
	
	@Override
	public void Completed(GL10 gl) {}

	@Override
	public boolean Update(GL10 gl) { return false; }
	
	/**
	 * With child x = 300, width = 200, pivot_x = 0 and a parent width of 400, the parent grows to
	 * 500, and the same check then repeats for the grandparent.
	 */
	protected void sizeUpdated() {
		if (parent2D!=null) {
			if (this.x + this.width - this.pivot_x > this.parent2D.width) parent2D.width = this.x + this.width - this.pivot_x;
			if (this.y + this.height - this.pivot_y > this.parent2D.height) parent2D.height = this.y + this.height - this.pivot_y;
			parent2D.sizeUpdated();
		}
	}
	
	/**
	 * Chosen only when the argument's static type is VubephDrawable2D; otherwise the base addChild
	 * runs and parent2D stays unset.
	 */
	public void addChild(VubephDrawable2D child) {
		super.addChild(child);
		if (child!=this) {
			child.parent2D = this;
			child.sizeUpdated();
		}
	}
	
	public void addChild(VubephDrawable2D child, boolean able) {
		super.addChild(child);
		if (child!=this) {
			child.parent2D = this;
			// With able false the child's own size is zeroed instead, so the parent does not grow.
			if (able) child.sizeUpdated(); else {
				child.width = 0f;
				child.height = 0f;
			}
		}
	}
	

	@Override
	public void release(GL10 gl) {
		super.release(gl);
		this.parent2D = null;
		this.ctrl_name = null;
	}
	
	/**
	 * Bounds are inclusive, 0 to width and 0 to height in local units.
	 */
	public boolean hitTest(float cx, float cy) {
		boolean result = true;
		float cxx = cx-x+this.pivot_x;
		if (cxx<0 || cxx>this.width) result = false;
		else {
			float cyy = cy-y+this.pivot_y;
			if (cyy<0 || cyy>this.height) result = false;
		}
		return result;
	}
	
	public boolean raiseClick(float cx, float cy) { return false; };
	
	public float getX() { return this.x; }
	
	public void set(float value_x, float value_y) {
		this.x = value_x; this.y = value_y;
		this.sizeUpdated();
	}
	
	public void setRelative(float value_x, float value_y) {
		this.x += value_x; this.y += value_y;
		this.sizeUpdated();
	}
	
	public void setX(float value) {
		this.x = value;
		if (parent2D!=null) {
			// The extent here is x + width without subtracting the pivot, unlike sizeUpdated.
			if (this.x + this.width > this.parent2D.width) parent2D.width = this.x + this.width;
			parent2D.sizeUpdated();
		}
	}

	public float getY() { return this.y; }
	
	public void setY(float value) {
		this.y = value;
		if (parent2D!=null) {
			if (this.y + this.height > this.parent2D.height) parent2D.height = this.y + this.height;
			parent2D.sizeUpdated();
		}
	}
	
	public float getW() { return this.width; }
	public float getH() { return this.height; }

	public float getPX() { return this.pivot_x; }
	public float getPY() { return this.pivot_y; }
}
