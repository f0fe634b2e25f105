/*
 * Decides whether a cheating color silently re-rolls. When cheat bit 2 is set, the die counter is
 * within cheat_limit[1] and cuenta is under 10, it checks the capture moves of the turn color and
 * its partner. Any capture hitting a color not run by TBOT_EXTRA cancels the re-roll. Otherwise
 * play continues to comprobarMovimientoUnico after a pause.
 */
package com.lanlelin.game;

public class cheater extends State {

	@Override
	public void execute() {
		Partida partida = (Partida) owner;
		
		Partida.datosColor colorTurno = partida.color[partida.turno];
		
		// el color tramposo repite la tirada salvo que algún movimiento marcado
		// caiga en una casilla ocupada por un color que no sea tramposo
		if (Partida.bcheck (colorTurno.cheat & 2)) {
			boolean cambiarDado = partida.nuevoDado <= colorTurno.cheat_limit[1] && colorTurno.cuenta < 10;
			
			// Two passes with offsets 0 and 2: with turno 3 it checks color 3, then color 1.
			for (int delta_turnos = 0; delta_turnos <= 2 && cambiarDado; delta_turnos += 2) {
				Partida.datosColor colorCheater = partida.color[(partida.turno + delta_turnos) % 4];
				
				if (partida.nuevoDado <= colorTurno.cheat_limit[1]) {
					for (int ficha = 0; ficha < 4 && cambiarDado; ++ficha) {
						int flags = colorCheater.listaMovimientos[ficha].flags;
						
						if (flags != Partida.VACIA_MASK && Partida.bcheck(flags & Partida.CAPTURA_MASK)) {
							int casilla = colorCheater.listaMovimientos[ficha].casilla;
							Partida.datosCasilla pcasilla = partida.casilla[casilla];
							int color = pcasilla.colorB != Partida.VACIA_MASK && pcasilla.colorB != colorTurno.turno?
									pcasilla.colorB : pcasilla.colorA;
								if (partida.turnoAutomatico[color] != Partida.TBOT_EXTRA) {
									cambiarDado = false;
								}
						}
					}
				}
			}
			if (cambiarDado) {
				// The discarded six must not count towards three sixes.
				if (partida.dado == 6) {
					partida.seises--;
				}
				owner.set(new empezarTurno());										
				return;		
			}
		}
		if (partida.color[partida.turno].cuenta < 10) {
			owner.setPause (500L);		
		}
		else {
			owner.setPause (750L);		
		}		
		owner.set(new comprobarMovimientoUnico());
	}

}
