package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.offline.GameOffline;

public class comprobarVictoria extends State {

	@Override
	public void execute() {
		Partida partida = (Partida) owner;
		
		// Once the game is finished, no next state is set here.
		if (!partida.finished) {	// Si no se ha terminado la partida aún
			Partida.datosColor color1 = partida.color[partida.turno];
			Partida.datosColor color2 = partida.color[(partida.turno + 2) % 4]; // el color del compañero de equipo

	        // a 2 jugadores o por parejas se juega con dos colores por turno
	        if ((GameParams.numPlayers == 2) || (GameParams.team == 2)) {
                // In 2-player or pairs games both colors of the side need all 4 pieces home. The
                // winners are turno % 2 and that plus 2, e.g. turn 3 gives colors 1 and 3.
                if (color1.enMeta == 4 && color2.enMeta == 4) { // cuando llegan todas las fichas de los dos colores...
                    partida.finished = true;
                    partida.turnoVictoria1 = partida.turno % 2;	// el turno par es 0 para los dos
                    partida.turnoVictoria2 = partida.turnoVictoria1 + 2;
                    GameOffline.getSingleton().board.ShowFlashMessage(
                    GameParams.colorName(partida.turnoVictoria1), "\n" + GameParams.colorName(partida.turnoVictoria2), R.string.Victoria);
                    GameOffline.AddMsg(R.string.VictoryMsg);
                    partida.started = false;
                }
                else{
                    // pasar a la siguiente comprobación
                    owner.set(new calcularGeneral());
                }
	        }
	        else {  // el resto de los casos: cada color juega por su cuenta
	        	// Otherwise only the turn color itself is checked.
	        	if (color1.enMeta == 4) {	// si el turno está completo de fichas, gana el turno
		            partida.finished = true;
		            partida.turnoVictoria1 = partida.turno;
		            GameOffline.getSingleton().board.ShowFlashMessage(
		            GameParams.colorName(partida.turnoVictoria1), "", R.string.Victoria);
                    GameOffline.AddMsg(R.string.VictoryMsg);
		            partida.started = false;
	            }
                else{
                    // pasar a la siguiente comprobación
                    owner.set(new calcularGeneral());
                }
	        }
        }
	}
	
}
