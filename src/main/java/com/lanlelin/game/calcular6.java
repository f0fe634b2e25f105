package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.offline.GameOffline;

////////////////////////////////////////////////////////////////////////////////
// <p>Description: Es el estado de juego que evalúa los movimientos de un 6. HIJO</p>
////////////////////////////////////////////////////////////////////////////////
public class calcular6 extends State
{
    public calcular6()
    {
    }

    public void execute()
    {
        Partida dp = (Partida) owner;
        dp.resetListaMovimientos();
        Partida.datosColor dc[] = {dp.color[dp.turnoAlt], dp.color[(dp.turnoAlt + 2) % 4]};

        int limite = GameParams.numPlayers == 2 ? 2 : 1;

        boolean desbloqueo = false;
        for (int c = 0; c < limite; c++)
        {
//    		Si no tienes fichas en casa, cuenta:7
            if (dc[c].enCasa == 0)
            {
                // Set before compruebaMovimiento so the check below uses 7 squares.
                dc[c].cuenta = 7;
                GameOffline.AddMsg(R.string.Regla7);
            }
//             ¿Puedo desbloquear?
            for (int i = 0; i < 4; i++)
            {
                // A ver si la ficha está en el tablero (Conozco su posición)
                // y si está bloqueada,
                if (!Partida.bcheck(dc[c].ficha[i].flags & Partida.EN_CORREDOR_MASK) && (dc[c].ficha[i].casilla > 0 && dc[c].ficha[i].casilla <= 68) &&
                    Partida.bcheck(dp.casilla[dc[c].ficha[i].casilla].flags & Partida.BLOQUEO_MASK))
                {
                    boolean posible = dp.compruebaMovimiento(dc[c].turno, i); // comprueba su posibilidad

                    // Si puedo moverla entonces puedo desbloquear
                    desbloqueo = desbloqueo || posible;
                }
            }
        }
        if (desbloqueo)
        {
            GameOffline.AddMsg(R.string.Regla6);
            owner.set(new cheater());
        }
        else owner.set(new calcularGeneral());
    }
}
