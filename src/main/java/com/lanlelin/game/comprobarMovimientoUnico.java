package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.offline.GameOffline;
import com.lanlelin.ui.vubeph.SoundManager;

/**
 * Counts the moves open to the turn color and, in pairs or 2-player games, to its partner. Then it
 * applies the only one, waits for a player, or asks the AI.
 */
public class comprobarMovimientoUnico extends State {

	@Override
	public void execute() {
		Partida partida = (Partida) owner;

		int numMovimientosPosibles[] = new int[2] ;
		numMovimientosPosibles[0] = numMovimientosPosibles[1] = 0;
		int idx=0, turno_=0;

		// obtener los colores jugables
		Partida.datosColor[] jugables = new Partida.datosColor[2];
		jugables[0] = partida.color[partida.turnoAlt];
		jugables[1] = partida.color[(partida.turnoAlt + 2) % 4]; // en 4 jugadores hay dos grupos de turnos de color
		// cada grupo tiene sus 4 fichas, y en total el máximo de movimientos posibles
		// va a ser 8 al final. Se guarda el cálculo de cada turno y ficha para determinar
		// de forma aleatoria el turno y la ficha a mover, si hubiera más de una posible
		int idx_movimientos_posibles[] = new int[16];	// el máximo de resultados va a ser 8 al final
		int turno_movimientos_posibles[] = new int[16];
		int numeroMaximoMovimientos = 0;
		
		// si el juego es a 2 jugadores (o a 4 en parejas) hay 2 colores jugables por turno
		int ncolores = 1;
		if ((GameParams.numPlayers == 2) || (GameParams.team == 2)) {
			ncolores = 2;
		}
			
		// mirar el estado de los movimientos de cada color y contar cuántos hay posibles:
		// los movimientos marcados con FF (no hay movimiento) se ignoran, todo el resto
		// se contabiliza en numMovimientosPosibles[] por cada color (0 y 1)
		for (int color = 0; color < ncolores; ++color) {
			Partida.datosMovimiento movimientoUnico = new Partida.datosMovimiento();
			movimientoUnico.set(0xFF, 0);	// movimiento no asignado
			boolean esUnico = true;
			for (int i = 0; i < 4; ++i) {		// comprobar las 4 fichas
				if (jugables[color].listaMovimientos[i].flags != Partida.VACIA_MASK) {
					idx_movimientos_posibles[numeroMaximoMovimientos]=i;	// esta ficha se puede mover
					turno_movimientos_posibles[numeroMaximoMovimientos]=color;
					numeroMaximoMovimientos++;
					if (movimientoUnico.casilla == 0xff) {
						movimientoUnico.set(jugables[color].listaMovimientos[i].casilla,
								jugables[color].listaMovimientos[i].flags);
					} else if (movimientoUnico.casilla != jugables[color].listaMovimientos[i].casilla
							|| movimientoUnico.flags != jugables[color].listaMovimientos[i].flags) {
						// hay más de un posible movimiento
						esUnico = false;
					}
					++numMovimientosPosibles[color];
				}
			}
			// Pieces whose moves all share the same square and flags count as one move, so two
			// pieces offering the same move are still applied automatically.
			if (esUnico && numMovimientosPosibles[color] > 0) {
				numMovimientosPosibles[color] = 1;	// hay un solo movimiento posible
			}							            // por lo tanto es único, aplicarlo
		}
		
		// determinar un movimiento aleatorio de los posibles
		if(numeroMaximoMovimientos>0){	// si hay al menos uno posible, calcular uno de forma aleatoria
			int azar=(int)Math.floor((Math.random()*numeroMaximoMovimientos));
			idx=idx_movimientos_posibles[azar];
			turno_=turno_movimientos_posibles[azar];
		}
		
		// Stays 255 unless a player's choice is awaited below.
		partida.input = 255;
		// The base pause scales with GameParams.time, e.g. time 30 gives (30 / 15 + 2) * 250 =
		// 1000 ms.
		owner.setPause((GameParams.time / 15 + 2) * 250);
		if (jugables[0].cuenta == 10) {	// Regla del 10
			owner.setAddPause(600L);
		}
		if (jugables[0].cuenta == 20) {	// Regla del 20
			owner.setAddPause(1200L);
		}
		partida.movimientoObligatorio=(numMovimientosPosibles[0]+numMovimientosPosibles[1])>1;
		
		boolean pedirDado = false;
		partida.timer = 0;	// por defecto el temporizador está desactivado
		aplicarMovimiento.setTimeout = false;

		switch (numMovimientosPosibles[0] + numMovimientosPosibles[1]) {

			case 0:	// si no hay movimientos, pasar el turno
				// Runs once per turn. turnoAlt moves to the partner, so a second pass with no
				// moves falls to the else branch.
				if (partida.turno == partida.turnoAlt && GameParams.team == 2) {	// si aún no se ha comprobado el compañero
					owner.setNoPause();
					partida.turnoAlt = (partida.turno + 2) % 4;                 // que es del mismo equipo
					owner.set(new calcularMovimientos());										
				} else {
					GameOffline.AddMsg(R.string.Regla0Move);
					owner.set(new comprobarNuevoTurno());										
					// 0xff tells tripleSeis there is no last move to send home.
					partida.turnoUltimoMovimiento = 0xff;		    // ningún movimiento
					owner.setAddPause(250L);																	
					pedirDado = true;
				}
				break;

			// Every recorded candidate is this same move, so the random idx picks it.
			case 1:		// si solo hay un movimiento posible, ese es el que se hace
				partida.moverFicha = idx;
				partida.moverTurno = jugables[turno_].turno;
				owner.set(new aplicarMovimiento());
				pedirDado = true;
				break;

			default:	// si hay más, hay dos opciones:
				// bien esperar al input del jugador:
				if (GameParams.numPlayers == 2) {// 2 jugadores: el jugador se obtiene de la paridad del turno
					int turno_check = 0, timeouts_limit = 0;
					// In 2-player games turns 0 and 2 belong to player 0, and turns 1 and 3 to
					// player 1.
					turno_check = partida.turno % 2;
					if (GameParams.time == 5){
						timeouts_limit = 5;
					}
					else{
						timeouts_limit = 3;
					}
					// Players under AI control (2) or past their timeout limit are not waited for.
					// The decision window is e.g. (5 * 4 + 1) * 250 = 5250 ms for time 5.
					if (partida.turnoAutomatico[turno_check] != Partida.TAUTOMATICO &&
							partida.timeouts[turno_check] < timeouts_limit) {
						// si hay más movimientos, le da al jugador un margen de decisión basado
						// en el tiempo establecido para el juego
						owner.setPause((GameParams.time * 4 + 1) * 250);
						partida.input = (partida.turno % 2); // esperar por input de jugador 1 o jugador 2
						aplicarMovimiento.setTimeout = true;
					}
				} else {  // 4 jugadores: esperar el input del jugador del turno
					int turno_check = 0, timeouts_limit = 0;
					turno_check = partida.turno;
					if (GameParams.time == 5){
						timeouts_limit = 5;
					}
					else{
						timeouts_limit = 3;
					}
					if (partida.turnoAutomatico[turno_check] != Partida.TAUTOMATICO &&
							partida.timeouts[turno_check] < timeouts_limit) {
						// si hay más movimientos, le da al jugador un margen de decisión basado
						// en el tiempo establecido para el juego
						owner.setPause((GameParams.time * 4 + 1) * 250);
						partida.input = partida.turno; // esperar por input del jugador del turno
						aplicarMovimiento.setTimeout = true;
					}
				}
				// o utilizar la inteligencia artificial elegida al efecto
				if (partida.turnoAutomatico[partida.turno] == Partida.TAUTOMATICO) {
					CpuIA.IA(partida,partida.turnoAlt);	// aquí se invoca a distintas IAs
					owner.setPause(250L);
				} else {				// marcar el movimiento calculado aleatoriamente
					// Without the AI, the randomly drawn candidate is played unless the player
					// picks first.
					partida.moverFicha = idx;						
					partida.moverTurno = jugables[turno_].turno;
				}				
				owner.set(new aplicarMovimiento());									
				pedirDado = true;
				break;
				
		}
		
		// Taken after the switch, so in the no-move case the previous values are kept.
		partida.moverFichaBackup = partida.moverFicha;
		partida.moverTurnoBackup = partida.moverTurno;
		owner.setAddPause(500L);

		GameOffline.getSingleton().board.setTurno(partida.turno);
		GameOffline.getSingleton().gameInfo.setClock(GameParams.time);
		if (jugables[0].cuenta == 10) {
			GameOffline.getSingleton().board.setBonus10();
		} else if (jugables[0].cuenta == 20) {
			GameOffline.getSingleton().board.setBonus20();
		}
					
		if (pedirDado) {
			// Resetting nuevoDado makes the next turn's reroll count start from zero, and the die
			// is shown only once here.
			if (partida.nuevoDado > 0) {
				partida.nuevoDado = 0;
				GameOffline.getSingleton().board.setDado(partida.dado);
				
				SoundManager.playSound(SoundManager.TURNO);	// sonido tirada dado
			}
		}		
		
		partida.setMovimientos();		
	}

}
