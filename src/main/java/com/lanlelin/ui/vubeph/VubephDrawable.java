/*
 * Builds a tree of drawable nodes, each holding its children in a growable array and passing
 * per-frame work down the tree. The renderer calls onUpdateFrame and then onDrawFrame on the root
 * each frame, and subclasses plug in Draw, Completed and Update around the children. Removal is
 * deferred: removeChild and unChild only set flags, and the holding parent acts on them in its
 * next onUpdateFrame. Pointer events travel down through the propagate methods and stop at the
 * first node whose raise handler returns true.
 */
package com.lanlelin.ui.vubeph;

import javax.microedition.khronos.opengles.GL10;

public abstract class VubephDrawable {
	public VubephDrawable parent;
	/**
	 * Starts with 32 slots, and addChild adds 16 more when it is full: a 33rd child is copied into
	 * a new 48-slot array. Slots at or beyond numChildren are null.
	 */
	public VubephDrawable[] children = new VubephDrawable[32];
	public int numChildren = 0;
	
	public boolean visible = true;
	/**
	 * remove makes the parent's next onUpdateFrame release this node's subtree, and unchild makes
	 * it drop the node from its array; removeChild sets both.
	 */
	public boolean remove = false;
	public boolean unchild = false;
	
	public void propagateOrientation(VubephRendererOrientation dir) {
		for (int i = 0; i < this.numChildren; i++) this.children[i].propagateOrientation(dir);
	}
	
	/**
	 * Draw sets this node's transform inside the pushed matrix, so visible children draw relative
	 * to it in array order, later ones on top, and the pop restores the parent's matrix after
	 * Completed.
	 */
	public void onDrawFrame(GL10 gl) {
		if (this.visible) {
			gl.glPushMatrix();
			Draw(gl);
			for (int i = 0; i < this.numChildren; i++) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) nextItem.onDrawFrame(gl);
			}
			Completed(gl);
			gl.glPopMatrix();
		}
	}
	
	/**
	 * Returns true if this node's Update or any visible descendant's returns true; each child call
	 * is made before the OR, so every child still updates after one has returned true.
	 */
	public boolean onUpdateFrame(GL10 gl) {
		boolean result = false;
		if (this.visible) {
			result = Update(gl);
			int i = 0;
			while (i<this.numChildren) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) {
					boolean itemRes = nextItem.onUpdateFrame(gl);
					result = result || itemRes;
				}
				if (nextItem.remove) {
					nextItem.release(gl);
				}
				if (nextItem.unchild) {
					nextItem.unchild = false;
					this.numChildren--;
					// Shifts later children left and leaves i unchanged so the moved child is
					// still visited: with [A, B, C] and B flagged, the array becomes [A, C, null]
					// and C is processed at index 1.
					for (int j=i; j<this.numChildren; j++) this.children[j] = this.children[j+1];
					this.children[this.numChildren] = null;
				}
				else i++;
			}
		}
		return result;
	}
	
	public void addChild(VubephDrawable child) {
		if (child!=this) {
			if (this.numChildren == this.children.length) {
				VubephDrawable[] newChildren = new VubephDrawable[this.numChildren + 16];
				for (int i=0; i<this.numChildren; i++) {
					newChildren[i] = this.children[i];
					this.children[i] = null;
				}
				this.children = newChildren;
			}
			this.children[this.numChildren] = child;
			this.numChildren++;
			child.parent = this;
		}
	}
	
	/**
	 * Drops the references only; unlike removeCascade, it neither releases the children nor clears
	 * their parent.
	 */
	public void clearChildren() {
		for (int i=0; i<this.numChildren; i++) this.children[i] = null; 
		this.numChildren = 0;
	}
	
	/**
	 * Only sets flags, so the child stays drawn and reachable until the next onUpdateFrame of the
	 * node that holds it.
	 */
	public void removeChild(VubephDrawable child) {
		if (child != null) {
			child.remove = true;
			child.unchild = true;
		}
	}
	
	/**
	 * Once replace is appended, the two entries are swapped, so replace takes the old child's slot
	 * and the flagged child sits last until the next update removes it.
	 */
	public void replaceChild(VubephDrawable child, VubephDrawable replace) {
		this.removeChild(child);
		this.addChild(replace);
		int index0 = -1;
		int index1 = -1;
		for (int i=0; i<this.numChildren; i++) if (this.children[i]==child) {
			index0 = i;
			break;
		}
		if (this.children[this.numChildren-1]==replace) index1 = this.numChildren-1;
		if (index0 >= 0 && index1>=0) {
			this.children[index0] = replace;
			this.children[index1] = child;
		}
	}

	/**
	 * Detaches without releasing: only unchild is set, so the subtree survives and can be added
	 * again.
	 */
	public void unChild(VubephDrawable child) {
		child.unchild = true;
	}

	/**
	 * release calls back into removeCascade, so this frees the whole subtree depth first.
	 */
	public void removeCascade(GL10 gl) {
		for (int i=0; i<this.numChildren; i++) {
			VubephDrawable nextItem = this.children[i];
			nextItem.release(gl);
			this.children[i] = null;
		}
		this.numChildren = 0;
	}
	
	public void release(GL10 gl) {
		this.parent = null;
		this.removeCascade(gl);
	}

	public boolean propagateClick(float cx, float cy) {
		boolean result = false;
		if (this.raiseClick(cx, cy)) result = true;
		else {
			for (int i=0; i<this.numChildren; i++) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) if (nextItem.propagateClick(cx, cy)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean propagateMove(float cx, float cy) {
		boolean result = false;
		if (this.raiseMove(cx, cy)) result = true;
		else {
			for (int i=0; i<this.numChildren; i++) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) if (nextItem.propagateMove(cx, cy)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public boolean propagateUp(float cx, float cy) {
		boolean result = false;
		if (this.raiseUp(cx, cy)) result = true;
		else {
			for (int i=0; i<this.numChildren; i++) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) if (nextItem.propagateUp(cx, cy)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public boolean raiseClick(float cx, float cy) { return false; };
	public boolean raiseMove(float cx, float cy) { return false; };
	public boolean raiseUp(float cx, float cy) { return false; };
	
	/**
	 * A node that consumes the press stops it only for its own subtree, and when it does not,
	 * every visible child gets it.
	 */
	public void propagateBackButton() {
		if (!this.OnBackButton()) {
			for (int i=0; i<this.numChildren; i++) {
				VubephDrawable nextItem = this.children[i];
				if (nextItem.visible) nextItem.propagateBackButton();
			}
		}
	}
	public boolean OnBackButton() { return false; };
	
	public abstract void Draw(GL10 gl);
	public abstract void Completed(GL10 gl);
	public abstract boolean Update(GL10 gl);
	
	public static final String res(int res_index) {
		return VubephRenderer.context.getString(res_index);
	}
}
