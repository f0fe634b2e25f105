package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.offline.GameOffline;
import com.lanlelin.ui.vubeph.SoundManager;

/**
 * Rolls for who starts. Step 0 resets, 1 rolls, 2 advances, 3 resolves ties, and each step runs
 * this state again through again().
 */
public class seleccionarTurno extends State {
	
	private int[] valorSalidaAcumulado;
	private int step = 0;
	/**
	 * maximo is the total a player must match to roll. turno holds the highest total of the
	 * current round, not a turn index.
	 */
	private int maximo;
	private int turno;
	private Partida partida;

	public seleccionarTurno() {
		super();
	}
	
	@Override
	public void execute () {
		switch (step) {
			case 0: subRegla0(); break;
			case 1: subRegla1(); break;			
			case 2: subRegla2(); break;
			case 3: subRegla3(); break;
		}
	}
	
	// resetea todos los valores
	private void subRegla0 () {
		// reset valor de todos los tiradores		
		
		valorSalidaAcumulado = new int [4];
		valorSalidaAcumulado[0] = 0;
		valorSalidaAcumulado[1] = 0;
		valorSalidaAcumulado[2] = 0;
		valorSalidaAcumulado[3] = 0;
		
		owner.setPause(2500L);
		step = 1;
		
		// inicializar las variables que se usarán en las siguientes subreglas
		maximo = 0;
		turno = 0;
		partida = (Partida) owner;
		
		owner.again();
		
		// Resetear seises y datado
		partida.seises = 0;
		partida.nuevoDado = 0;
	}
	
	// todos los jugadores tiran el dado para ver quién sale
	private void subRegla1 () {
		// Only players tied at maximo roll, and in the first round maximo is 0 so all do. Totals
		// add up, e.g. rolls 5, 6, 6, 2 leave players 1 and 2 to roll again starting from 6.
		if (valorSalidaAcumulado[partida.turno] == maximo) {
			// si llegan aquí se trata del turno de alguno de los que han valido para ser el primero
			// en caso de haber solo uno, ya se habría seleccionado en la subrutina 3
			int dado = (int) (Math.floor (Math.random() * 6) + 1);
			valorSalidaAcumulado[partida.turno] = valorSalidaAcumulado[partida.turno] + dado;

			// comprobar el maximo
			if (valorSalidaAcumulado[partida.turno] > turno) {
				turno = valorSalidaAcumulado[partida.turno];
			}
			GameOffline.getSingleton().board.setTurno(partida.turno);
			GameOffline.getSingleton().board.setDado(dado);
			
			SoundManager.playSound (SoundManager.TURNO); // sonido tirada dado
			
			owner.setPause(1500L);
		}
		step = 2;
		owner.again();
	}
	
	private void subRegla2 () {
		// siguiente jugador
		partida.turno = (partida.turno + 1) % GameParams.numPlayers;

		// si ya han tirado todos los jugadores:
		if (partida.turno == 0) {
			// se fija el maximo y se pasa al step 3
			maximo = turno;
			step = 3;
		} else {
			// se procede a tirar como jugador siguiente (step 1)
			step = 1;
		}
		owner.again();
	}
	
	// comprobar el maximo y si hay varios con igual número, volver a tirar
	private void subRegla3 () {
		int count = 0;
		// This local turno is the winning seat, not the running-maximum field.
		int turno = 0;
		for (int i = 0; i < 4; ++i) {
			if (valorSalidaAcumulado[i] == maximo) {
				count ++;
				turno = i;
			}
		}
		if (count == 1) {
			((Partida) owner).started = true;
			partida.turno = turno;
			owner.set(new empezarTurno());

			GameOffline.getSingleton().board.setTurno(partida.turno);
			owner.setPause(2000L);
			// In 2-player games the winning seat and seat + 2 are announced together.
			if (GameParams.numPlayers == 2) {
				GameOffline.getSingleton().board.ShowFlashMessage(
						GameParams.colorName(turno) + "\n" + GameParams.colorName((turno + 2) % 4), "", R.string.Sale);
			} else {
				GameOffline.getSingleton().board.ShowFlashMessage(
						GameParams.colorName(turno), "", R.string.Sale);
			}
			GameOffline.msgs.add ("Comienza la partida");
		} else {
			// A tie sends the tied players back to step 1, with maximo as their total.
			step = 1;
			owner.again();
		}
	}
}
