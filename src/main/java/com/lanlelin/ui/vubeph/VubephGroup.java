/*
 * Plain container node with no transform, drawing or update of its own; events pass to its
 * children in array order.
 */
package com.lanlelin.ui.vubeph;

import javax.microedition.khronos.opengles.GL10;

public final class VubephGroup extends VubephDrawable {
	@Override
	public void Draw(GL10 gl) {}
	@Override
	public void Completed(GL10 gl) {}
	@Override
	public boolean Update(GL10 gl) { return false; }
	@Override
	public boolean raiseClick(float cx, float cy) { return false; };
}
