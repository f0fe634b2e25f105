/*
 * Describes one extra shop item built from a comma-separated line; the static list holds the known
 * items, and CommonManager searches it by id to mark ownership or apply in-game images. OnClick
 * does nothing.
 */
package com.lanlelin.net;

import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import java.util.LinkedList;

public class ExtraInfo implements ClickListener
{
	/**
	 * Defaults to -1; parse never changes it.
	 */
	public int index = -1;
	public String id;
	public String nombre;
	public String tipo;
	public String url;
	public String kind; 
	public int fbcredits;
	public int medallas;
	public int karma;
	public int puntos;
	public float x,y;
	public boolean loaded;
	public boolean visible;
	public boolean set;
	
	public VubephDrawable2D blocked;
	public BasicButton button;
	
	public static LinkedList<ExtraInfo> list;
	public boolean owned;
	
	/**
	 * Fields are id, name, tipo, image path, x, y, kind and price, then an optional requirement
	 * and an optional position override. Fewer than eight fields returns null; a non-numeric
	 * number field throws NumberFormatException.
	 */
	public static ExtraInfo parse(String line)
	{
		String[] fields = line.split(",");
		if (fields.length<8)
			return null;
		
		ExtraInfo result = new ExtraInfo();
		result.owned=false;
		result.visible=true;
		result.set=false;
		
		result.id = fields[0];
		
		// Un id con prefijo '-' indica un item oculto
		if (result.id.startsWith("-"))
		{
			result.visible=false;
			result.id=result.id.substring(1);
		}
		
		
		result.nombre = fields[1];
		
		result.tipo=fields[2];
		// The image path has ".swf" replaced with ".png" and is prefixed with a fixed base
		// address.
		result.url = "https://cdn.example/extras/"+fields[3].replace(".swf", ".png");
		
		result.x = Integer.parseInt(fields[4].trim());
		result.y = Integer.parseInt(fields[5].trim());
		
		result.kind= fields[6];
		
		// A "C" prefix sets fbcredits, so "C50" gives 50; otherwise the number is a medal price,
		// and only then is field 8 read, where a "K" prefix sets karma and anything else sets
		// puntos.
		if (fields[7].startsWith("C"))
		{
			result.fbcredits=Integer.parseInt(fields[7].substring(1).trim());
		}
		else
		{
			result.medallas=Integer.parseInt(fields[7].trim());
			
			if (fields.length>8)
			{
				if (fields[8].startsWith("K"))
				{
					result.karma = Integer.parseInt(fields[8].substring(1).trim());
				}
				else
				{
					result.puntos = Integer.parseInt(fields[8].trim());
				}
			}
		}
		
		// Needs eleven fields; with exactly ten, field 9 is ignored and x and y keep the values
		// from fields 4 and 5.
		if (fields.length>10)
		{
			result.x = Integer.parseInt(fields[9].trim());
			result.y = Integer.parseInt(fields[10].trim());
		}
		
		result.loaded=true;
		return result;
	}

	@Override
	public void OnClick(int code) 
	{
	}
}
