/*
 * Callback that receives an int for the clicked control, which KarmaQuery compares with getHash.
 */
package com.lanlelin.ui.controls;

public interface ClickListener{
	public void OnClick(int p);
}
