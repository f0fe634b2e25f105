/*
 * Holds the match settings that game code reads as shared static state, checks that they form a
 * valid setup, and maps seat numbers to localized color names.
 */
package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.vubeph.VubephDrawable;

public class GameParams {

	//Interfaz de configuración de partida
	public static int numPlayers=0;
	public static int team=0;
	public static int time=0;
	public static int difficulty=0;
	public static boolean cpu[]={true,true,true,true};
	
	public static boolean Check(){
		
		// Four players also need a team above zero: time 1, four players and team 0 fails.
		if ((time>0)&&((numPlayers==2)||((numPlayers==4)&&(team>0)))) return true;
		return false;
	}
	
	public static String colorName(int selturno){
		String colorname;
		if (selturno==0) colorname=VubephDrawable.res(R.string.ColorRed);
		else if (selturno==1) colorname=VubephDrawable.res(R.string.ColorGreen);
		else if (selturno==2) colorname=VubephDrawable.res(R.string.ColorYellow);
		else  colorname=VubephDrawable.res(R.string.ColorBlue);
		return colorname;
	}
}
