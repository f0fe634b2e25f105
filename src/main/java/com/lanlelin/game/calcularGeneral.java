package com.lanlelin.game;

////////////////////////////////////////////////////////////////////////////////
// <p>Description: Evalúa los movimientos posibles en general, sea cual sea el dado. HIJO</p>
////////////////////////////////////////////////////////////////////////////////
public class calcularGeneral extends State
{
    public calcularGeneral()
    {
    }

    public void execute()
    {
        Partida dp = (Partida) owner;
        dp.resetListaMovimientos();
//Caso general
        int i;
        for (i = 0; i < 4; i++)
        {
            // Return values are ignored; the results are read from listaMovimientos.
            dp.compruebaMovimiento(dp.turnoAlt, i);
            if (GameParams.numPlayers == 2)
                dp.compruebaMovimiento((dp.turnoAlt + 2) % 4, i);
        }
        owner.set(new cheater());
    }
}
