/*
 * Holds game search filters in static fields, with no instance needed.
 */
package com.lanlelin.ui.controls.online;

public class SearchCriteria 
{
	public static long release;
	public static int numPlayers;
	public static int team;
	public static int time;
}
