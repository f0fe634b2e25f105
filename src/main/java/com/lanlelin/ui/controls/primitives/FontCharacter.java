/*
 * Records one glyph's atlas cell origin, cell-relative advance width, texture and character.
 */
package com.lanlelin.ui.controls.primitives;

public class FontCharacter {
	public int x, y;
	public int textureindex;
	public String key;
	public float size;

	public FontCharacter(int _x, int _y, float s, int t) {
		x = _x;
		y = _y;
		size = s;
		textureindex = t;
	}
}
