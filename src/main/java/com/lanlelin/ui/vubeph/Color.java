/*
 * Holds an RGB color as three floats meant to lie in 0..1. It converts colors to and from packed
 * 0xRRGGBB ints and blends two colors linearly. The presets return a new instance on every call,
 * so a caller can change one without affecting others.
 */
package com.lanlelin.ui.vubeph;

public class Color
{
	public float r, g, b;
	
	public int toInt()
	{
		// Packs the truncated 0..255 channels into 0xRRGGBB with no alpha byte. Channels must stay
		// within 0..1 so each fits its 8 bits; for example, Gray gives 127 per channel, so
		// 0x7F7F7F.
		return (getR() << 16) | (getG() << 8) | (getB());
	}
	
	public int getR() {
		return (int)(r*255f);
	}
	
	public int getG()
	{
		return (int)(g*255f);
	}
	
	public int getB()
	{
		return (int)(b*255f);
	}
	
	public final static int blue = 0x30B0F0;
	public final static int yellow = 0xE0E040;
	public final static int green = 0x50C040;
	public final static int red = 0xE04040;
	
	public static Color Mix(Color c1, Color c2, float ratio)
	{
		Color res = new Color();
		// ratio weights c1: ratio 1 returns c1's values, ratio 0 returns c2's, and 0.25 gives r =
		// 0.25*c1.r + 0.75*c2.r.
		res.r = c1.r*ratio + c2.r*(1f-ratio);
		res.g = c1.g*ratio + c2.g*(1f-ratio);
		res.b = c1.b*ratio + c2.b*(1f-ratio);
		
		return res;
	}
	
	public static Color Mix(int c1, int c2, float ratio)
	{
		return Mix(FromInt(c1), FromInt(c2), ratio);
	}
	
	public static Color FromRGB(float r, float g, float b)
	{
		Color c = new Color();
		c.r = r; c.g = g; c.b = b;
		return c;
	}
	
	public static Color FromInt(int color)
	{
		Color c = new Color();
		c.r = ((color >> 16) & 255) / 255f;
		c.g = ((color >> 8) & 255) / 255f;
		c.b = (color & 255) / 255f;
		return c;
	}
	
	public static Color White()
	{
		Color res = new Color();
		res.r = 1;
		res.g = 1;
		res.b = 1;
		return res;
	}
	
	public static Color Gray()
	{
		Color res = new Color();
		res.r = 0.5f;
		res.g = 0.5f;
		res.b = 0.5f;
		return res;
	}
	
	public static Color GrayL()
	{
		Color res = new Color();
		res.r = 0.75f;
		res.g = 0.75f;
		res.b = 0.75f;
		return res;
	}
	
	public static Color GrayD()
	{
		Color res = new Color();
		res.r = 0.25f;
		res.g = 0.25f;
		res.b = 0.25f;
		return res;
	}
	
	public static Color GrayDD()
	{
		Color res = new Color();
		res.r = 0.10f;
		res.g = 0.10f;
		res.b = 0.10f;
		return res;
	}
	
	public static Color Black()
	{
		Color res = new Color();
		res.r = 0;
		res.g = 0;
		res.b = 0;
		return res;
	}
}
