package com.lanlelin.net;

import com.lanlelin.ui.controls.BasicButton;
import com.lanlelin.ui.controls.ClickListener;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import java.util.LinkedList;

/**
 * Describes one extra item built from a comma-separated server line.
 */
public class ExtraInfo implements ClickListener
{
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
	 * Returns null for fewer than 8 fields. A non-numeric numeric field makes parseInt throw
	 * NumberFormatException.
	 */
	public static ExtraInfo parse(String line)
	{
		String[] lines = line.split(",");
		if (lines.length<8)
			return null;
		
		ExtraInfo result = new ExtraInfo();
		result.owned=false;
		result.visible=true;
		result.set=false;
		
		result.id = lines[0];
		
		// Un id con prefijo '-' indica un item oculto
		if (result.id.startsWith("-"))
		{
			result.visible=false;
			result.id=result.id.substring(1);
		}
		
		
		result.nombre = lines[1];
		
		result.tipo=lines[2];
		result.url = "https://cdn.example/extras/"+lines[3].replace(".swf", ".png");
		
		result.x = Integer.parseInt(lines[4].trim());
		result.y = Integer.parseInt(lines[5].trim());
		
		result.kind= lines[6];
		
		// "C150" sets fbcredits to 150 and ignores any ninth field. Otherwise field 7 is medals,
		// and an optional field 8 is karma ("K" prefix) or points.
		if (lines[7].startsWith("C"))
		{
			result.fbcredits=Integer.parseInt(lines[7].substring(1).trim());
		}
		else
		{
			result.medallas=Integer.parseInt(lines[7].trim());
			
			if (lines.length>8)
			{
				if (lines[8].startsWith("K"))
				{
					result.karma = Integer.parseInt(lines[8].substring(1).trim());
				}
				else
				{
					result.puntos = Integer.parseInt(lines[8].trim());
				}
			}
		}
		
		// With more than 10 fields, fields 9 and 10 override the position read from fields 4 and
		// 5.
		if (lines.length>10)
		{
			result.x = Integer.parseInt(lines[9].trim());
			result.y = Integer.parseInt(lines[10].trim());
		}
		
		result.loaded=true;
		return result;
	}

	@Override
	public void OnClick(int code) 
	{
	}
}
