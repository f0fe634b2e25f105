package com.lanlelin.game;

/**
 * Chooses the CPU move by scoring each candidate as compruebaFinal minus compruebaInicial. Uses
 * static state, so only one evaluation may run at a time.
 */
public class CpuIA {
	
	private static Partida dp;
	private static int slot=0;

	public static void IA(Partida partida, int _slot) {
		
		dp=partida;
		slot=_slot;
		
		
		//Recorremos todos los colores y todas sus fichas
		int max=-1000;
		// Only a score above -1000 is picked. Ties keep the first move found. If nothing
		// qualifies, moverTurno and moverFicha keep their old values.
		int i;
		for (i=0;i<4;i++)
		{
			for (int j=0;j<4;j++)
			{
				// Entries whose flags equal 255 are skipped.
				if (dp.color[i].listaMovimientos[j].flags!=Partida.VACIA_MASK)
				{
					//Comprobamos la situación de partida
					int puntosInicial=compruebaInicial(i, j);
					//Comprobamos la situación final
					int puntosFinal=compruebaFinal(i, j);
					
					int valoracion=puntosFinal-puntosInicial;
					// Every evaluated move keeps its score, not only the chosen one.
					dp.color[i].listaMovimientos[j].puntos=valoracion;
					if (valoracion>max)
					{
						dp.moverTurno=i;
						dp.moverFicha=j;
						max=valoracion;
					}
				}
			}
		}
	
	}

	
	private static int compruebaInicial(int turno, int ficha)
	{
		int puntos=0;
		int casilla;
		
		Partida.datosColor dc=dp.color[turno];
		casilla=dc.ficha[ficha].casilla;

		//Comprobación defensiva. Peligrosidad de la casilla inicial. Se calcula peligrosidad de un sólo turno
		//Sólo comprobamos si está fuera de casa
		if ((dc.ficha[ficha].flags&Partida.EN_CASA_MASK)!=Partida.EN_CASA_MASK)
		{
			//1 Comprobación casilla trampa
			if (Partida.bcheck(dp.casilla[casilla].flags&Partida.SEGURO_MASK))
				puntos-=GameParams.difficulty;
			
			//2 Comprobación de posición relativa
			puntos+=compruebaCasilla(turno, casilla);
			
		}
		
		return puntos;
	}

	private static int compruebaFinal(int turno, int ficha)
	{
		int puntos=0;
		int casilla;
		int flags;
		
		Partida.datosColor dc=dp.color[turno];
		casilla=dc.listaMovimientos[ficha].casilla;
		flags=dc.listaMovimientos[ficha].flags;

		//Comprobación ofensiva. Comemos ficha
		if (Partida.bcheck(flags&Partida.CAPTURA_MASK))
		{
			//En la dificultad fácil, no siempre se come.. ....
			boolean puntuaCaptura=true;
			// The chance of scoring a capture is 50% at difficulty 0, 80% at 1 and 98% at 2. Any
			// other difficulty always scores it.
			if (GameParams.difficulty==0){
				puntuaCaptura=Math.random()<0.5;
			}
			if (GameParams.difficulty==1){
				puntuaCaptura=Math.random()<0.8;
			}
			if (GameParams.difficulty==2){
				puntuaCaptura=Math.random()<0.98;
			}
			
			if (puntuaCaptura)
			{
				Partida.datosCasilla dcas=dp.casilla[casilla];

				//Hallamos quien puede estar en esta casilla
				int captura;
				// Slot b is used unless it holds 0xFF or the mover's own colour; otherwise slot a
				// is used.
				if ((dcas.colorB!=Partida.VACIA_MASK)&&(dcas.colorB!=dc.turno))
					captura=dcas.colorB;
				else captura=dcas.colorA;
				
				//comer a nuestro equipo es malo, por que se convierte en un tapon en la meta
				
				if ((GameParams.team==2)||(GameParams.numPlayers==2))
				{
					// With teams or two players, equal parity marks a partner, so the capture
					// gives -20 instead of +50.
					if ((captura%2)==(slot%2))
						puntos-=20;
					else 
					{
						puntos+=50;
					}
				}
				else 
					puntos+=50;
			}
		}
		//Meter ficha
		if (dp.casilla[casilla].colorA==dc.turno)
			puntos-=1;
		
		//por puente
		if (Partida.bcheck(flags&Partida.EN_CORREDOR_MASK)||Partida.bcheck(flags&Partida.ENTRAR_CORREDOR_MASK))
		{
			//si queda mucho para la meta...
			
			puntos+=casilla;
			if (casilla>=7)
			{	
				if (GameParams.difficulty<2)
					puntos+=30-GameParams.difficulty*5;
				else {
					if ((GameParams.numPlayers!=2)&&(GameParams.team!=2))
					{
						
						// For example, enMeta 1 and enCorredor 2 give a multiplier of 1, so this
						// adds 14+10=24.
						int multiplicador=dc.enMeta+dc.enCorredor-2;
						
						puntos+=multiplicador*14+10;
						
					}
					else
					{
						Partida.datosColor dc2=dp.color[(turno+2)%4];
						// Counts both partners. For example, totals of 3 and 0 give -1, so this
						// adds -7+10=3.
						int multiplicador=dc.enMeta+dc.enCorredor+dc2.enMeta+dc2.enCorredor-4;
						
						puntos+=multiplicador*7+10;
						
					}
				} 
			}
			else if (Partida.bcheck(flags&Partida.ENTRAR_CORREDOR_MASK)) puntos+=14-GameParams.difficulty*2;
			
		}
		
		puntos+=compruebaCasilla(turno, casilla);
		
		return puntos;
	}
	
	
	static private int compruebaCasilla(int turno, int casilla)
	{
		
		Partida.datosColor dc=dp.color[turno];
		int puntos=0;
				
		//Primero posicion en lista y posteriores correcciones
		if (Partida.bcheck(dp.casilla[casilla].flags&Partida.SEGURO_MASK))
		{
			switch (casilla)
			{//TRAMPA DE SEGURIDAD.... 
			case 5:
			case 22:
			case 39:
			case 56:
				if (casilla==dc.salida)
				{
					puntos+=10;  
					break;
				}
				if (GameParams.difficulty==0) 
					puntos-=10;
				else 
				{
					for(int i=0;i<4;i++)
					{
						if (casilla==dp.color[i].salida)
						{
							switch (dp.color[i].enCasa)
							{
							case 0: puntos+=8; break;//Sin ninguna ficha del otro color
							case 1: 
								
								if ((dp.casilla[casilla].colorA==i)||(dp.casilla[casilla].colorB==i))
								{
									puntos-=10;
								}
								else
								{
									puntos+=3; //Con una ficha entramos maximo prioridad
								}break;
							default: 
								puntos-=15; break;
							}
							break;
						}
					}
				
				}break;
			default:				
				if (GameParams.difficulty==0)
					puntos+=Math.random()>0.5?5:0;
				else
					puntos+=6+2*GameParams.difficulty;  
				break;
			}
		}


			
		// The forward scan covers 2, 8 or 14 squares for difficulty 0, 1 or 2.
		int i;
		
		
		//POSICION RELATIVA RESPECTO A COMPAÑEROS Y CONTRINCANTES
		//TENER EN CUENTA EL EQUIPO
		
			for (i=1;i<=(2+GameParams.difficulty*6);i++)
			{
				
				// The board wraps over squares 1..68. For example, from square 67 with i=3 this
				// gives square 2.
				int l=((casilla-1+i)%68)+1;
				if (!Partida.bcheck(dp.casilla[l].flags&Partida.SEGURO_MASK))
				{
					if (dp.casilla[l].colorA!=Partida.VACIA_MASK)
					{
						//Penalizamos acercarse a los compañeros
						if (dp.casilla[l].colorA==dp.casilla[l].colorB)
						{
							int val=(8-i);
							if (val<1) val=1;
							puntos-=val;
							// a equal to b marks two same-colour pieces on one square. The scan
							// stops there.
							break;
						}
						if ((GameParams.numPlayers!=2)&&(GameParams.team!=2))
						{
							
							if (dp.casilla[l].colorA!=slot)
							{
								int val=(8-i);
								if (val<1) val=1;
	
							
								puntos+=val;
							}
						}
						else
						{
							//	No es compañero
							if ((dp.casilla[l].colorA%2)!=slot%2)
							{
								int val=(8-i);
								if (val<1) val=1;
	
							
								puntos+=val;
							}
							
						}
					}
				}
			}
			
		// The backward scan covers 16, 22 or 28 squares for difficulty 0, 1 or 2.
		if (!Partida.bcheck(dp.casilla[casilla].flags&Partida.SEGURO_MASK))
		{
			
			//Fichas contrarias por detrás que pueden amenazar la casilla
			
			for (i=1;i<=(2+GameParams.difficulty*6)-1+15;i++)
			{
				// Wraps backwards. For example, from square 2 with i=3 this gives square 67.
				int l=((casilla+67-i)%68)+1;
				
				
				if (dp.casilla[l].colorA!=Partida.VACIA_MASK)
				{
					if ((GameParams.numPlayers!=2)&&(GameParams.team!=2))
					{
						
						if (dp.casilla[l].colorA!=slot)
						{
							// The penalty depends on distance: -18 up to 7 squares, -4 for 8 or 9,
							// -10 at exactly 10, -3 up to 14, -2 below 20, and -10 beyond that.
							if (i<=7) puntos-=18;
							else if (i<10) puntos-=4;
							else if (i==10) puntos-=10;
							else if (i<=14) puntos-=3;
							else if (i<20) puntos-=2;
							else puntos-=10;
						}
					}
					else
					{
						//	No es compañero
						if ((dp.casilla[l].colorA%2)!=slot%2)
						{
							if (i<=7) puntos-=18;
							else if (i<10) puntos-=4;
							else if (i==10) puntos-=10;
							else if (i<=14) puntos-=3;
							else if (i<20) puntos-=2;
							else puntos-=10;
						}
						
					}
				}
				if (dp.casilla[l].colorB!=Partida.VACIA_MASK)
				{
					if ((GameParams.numPlayers!=2)&&(GameParams.team!=2))
					{
						
						if (dp.casilla[l].colorB!=slot)
						{
							// The piece in slot b uses the same bands with smaller penalties,
							// except for the -10 bands.
							if (i<=7) puntos-=15;
							else if (i<10) puntos-=2;
							else if (i==10) puntos-=10;
							else if (i<=14) puntos-=2;
							else if (i<20) puntos-=1;
							else puntos-=10;
						}
					}
					else
					{
						//	No es compañero
						if ((dp.casilla[l].colorB%2)!=slot%2)
						{
							if (i<=7) puntos-=15;
							else if (i<10) puntos-=2;
							else if (i==10) puntos-=10;
							else if (i<=14) puntos-=2;
							else if (i<20) puntos-=1;
							else puntos-=10;
						}
						
					}
					//No miramos más si han encontrado algún obstáculo
					if (dp.casilla[l].colorA==dp.casilla[l].colorB)
						break;
				}
			}
		}
		
		return puntos;
	}		

}
