/*
 * Applies the triple-six penalty. The last moved piece goes back home unless that move entered the
 * corridor. Then the turn passes to the next color, the six count resets and a new turn begins.
 */
package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.offline.GameOffline;

public class tripleSeis extends State {

	@Override
	public void execute() {
		Partida partida = (Partida) owner;
		
		GameOffline.getSingleton().board.setDado(partida.dado);
		// la última ficha movida vuelve a casa, salvo que su movimiento tuviera la flag 8
		if (!Partida.bcheck (partida.ultimoMovimientoFlags & Partida.ENTRAR_CORREDOR_MASK)) {
			// 0xff means no move was made this turn, so there is no piece to send home.
			if (partida.turnoUltimoMovimiento != 0xff) {
				Partida.datosColor ultimo = partida.color[partida.turnoUltimoMovimiento];
				partida.casilla[ultimo.ficha[partida.fichaUltimoMovimiento].casilla].free(partida.turnoUltimoMovimiento);
				ultimo.ficha[partida.fichaUltimoMovimiento].set(0, Partida.EN_CASA_MASK);
                partida.validarFichas();
                GameOffline.AddMsg(R.string.Triple6);
			}
		}

		partida.turno = (partida.turno + 1) % 4;
		partida.seises = 0;

		owner.setPause(1000L);
		owner.set(new empezarTurno());
		partida.setFichas();
	}

}
