/*
 * Exposes an int id that click handlers compare with the value given to OnClick.
 */
package com.lanlelin.ui.controls;

public interface ClickTarget {
	public int getHash();
}
