/*
 * Holds one player's seat data, filled in elsewhere, and orders players for sorting by score.
 */
package com.lanlelin.ui.controls.ongame;

public final class UserData implements Comparable<UserData> {
	public String id;
	public String nombre;
	public int puntos;
	public int karma;
	public String emblema;	
	public int emblema_int;
	public boolean invitado;
	public boolean laureles;
	public String adorno;
	public String estado;
	public String fichas;
	public boolean fb;
	public boolean conectado;
	
	public boolean penalizado;
	public boolean rendido;

    public int redCards;

	// Higher puntos first, then higher karma
	@Override
	public int compareTo(UserData ud) {
		// With puntos 10 against 8 this returns -1, so 10 sorts first; equal puntos and karma give
		// 0.
		if (puntos > ud.puntos) {
			return -1;
		} else if (puntos < ud.puntos) {
			return 1;
		} else if (karma > ud.karma) {
			return -1;
		} else if (karma < ud.karma) {
			return 1;
		}
		return 0;
	}
}
