package com.lanlelin.game;

public class empezarTurno extends State {

	@Override
	public void execute() {
		Partida partida = (Partida) owner;
		
		partida.dado = (int) Math.floor((Math.random() * 6)) + 1;
		
		// sincronizar en el array cuenta[] de datosColor el valor obtenido en el dado
		partida.color[partida.turno].cuenta = partida.dado;
        // Both colors of a side share the roll, since in pairs or 2-player games either may move
        // with it.
        partida.color[(partida.turno + 2) % 4].cuenta = partida.dado;	 // lo repite para el compañero

		partida.turnoAlt = partida.turno; // guarda el turno alternativo para el 4x2

		// regla Seises: cuando un jugador tira el dado 3 veces consecutivas con valor 6 cambia turno
		if (partida.dado == 6) {
			partida.seises++;

			// la CPU tramposa tiene una probabilidad de repetir la tirada
			// para evitar el tercer seis
			if (partida.turnoAutomatico[partida.turno] == Partida.TBOT_EXTRA) {
                    // On a third six the cheating CPU rerolls 90% of the time. The other 10% goes
                    // on to tripleSeis.
                    if ((partida.seises == 3) && (Math.random()*100.0 < 90.0)) {
	                    partida.seises--; // al haber sido trampas no se cuentan los 3 seises
					    owner.again();
					    return;    // con el seises = 2 se repite la tirada
				    }
				}
			if (partida.seises == 3) {
				owner.setPause(750L);
				owner.set(new tripleSeis());
				return;
			}
		}
		// Counts rolls until a move is taken; cheater caps rerolls by this count.
		partida.nuevoDado++;
		owner.set(new calcularMovimientos());
	}

}
