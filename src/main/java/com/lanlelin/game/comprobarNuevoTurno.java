/*
 * Ends a turn. Unless the die showed 6, it passes to the next of four colors and clears the six
 * counter, then restarts at empezarTurno.
 */
package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.offline.GameOffline;

public class comprobarNuevoTurno extends State {

	@Override
	public void execute() {
		Partida partida = (Partida) owner;

		owner.setPause(1000L);

		if (partida.dado != 6) {	//Regla 6
			partida.turno = (partida.turno + 1) % 4;
			partida.seises = 0;

		} else {
			GameOffline.AddMsg(R.string.Regla6MoveAgain);
		}
		owner.set(new empezarTurno());
	}

}
