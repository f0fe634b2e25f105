package com.lanlelin.game;

////////////////////////////////////////////////////////////////////////////////
// <p>Description: Evalúa los movimientos posibles en base al valor del dado.</p>
// HIJO
////////////////////////////////////////////////////////////////////////////////
public class calcularMovimientos extends State
{	
	public void execute()
	{
		Partida dp=(Partida)owner;

		// Bonus counts of 10 and 20 skip both dice rules and go straight to calcularGeneral.
		if(dp.color[dp.turnoAlt].cuenta==5) 
			owner.set(new calcular5());
		else if(dp.color[dp.turnoAlt].cuenta<10 && dp.dado==6)
			owner.set(new calcular6());
		else
			owner.set(new calcularGeneral());
	}
}
