/*
 * Plans the moves for a cuenta of 5. If a colour's exit is open, the first piece at home is
 * planned to leave onto it, that is the only move offered, and cheater follows. With two players
 * the partner's exit is tried as well. calcularGeneral plans ordinary moves only when every
 * checked exit is blocked or no piece is at home.
 */
package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.screens.offline.GameOffline;

////////////////////////////////////////////////////////////////////////////////
// <p>Description: Es el estado de juego que evalúa los movimientos de un 5. HIJO</p>
////////////////////////////////////////////////////////////////////////////////
public class calcular5 extends State
{
    public calcular5()
    {
    }

    public void execute()
    {
        Partida dp = (Partida) owner;

        dp.resetListaMovimientos();
        Partida.datosColor dc[] = {dp.color[dp.turnoAlt], dp.color[(dp.turnoAlt + 2) % 4]};

        // With two players both exits must be blocked to go straight to calcularGeneral.
        boolean check = Partida.bcheck(dp.casilla[dc[0].salida].flags & Partida.BLOQUEO_MASK);
        if (GameParams.numPlayers == 2)
        {
            check = check && Partida.bcheck(dp.casilla[dc[1].salida].flags & Partida.BLOQUEO_MASK);
        }

        if (check)
        {
            owner.set(new calcularGeneral());
        }
        else // Si la salida no está bloqueada se intenta sacar una ficha de casa
        {
            boolean sacaFicha = false;
            int limite = (GameParams.numPlayers == 2) ? 2 : 1;
            for (int c = 0; c < limite; c++)
            {
                if (!Partida.bcheck(dp.casilla[dc[c].salida].flags & Partida.BLOQUEO_MASK))
                {
                    for (int i = 0; i < 4; i++)
                    {
                        if (Partida.bcheck(dc[c].ficha[i].flags & Partida.EN_CASA_MASK))
                        {
                            int nuevos_flags = 0;
                            // Flags follow the exit's occupants: a lone own piece makes a
                            // blockade, and any rival paired with another piece is captured. A
                            // lone rival in colorA gets flags 0 and shares the protected exit.
                            if (dp.casilla[dc[c].salida].colorA == dc[c].turno)
                            {
                                if (dp.casilla[dc[c].salida].colorB != Partida.VACIA_MASK)
                                    nuevos_flags |= Partida.CAPTURA_MASK;
                                else
                                    nuevos_flags |= Partida.BLOQUEO_MASK;
                            }
                            else if (dp.casilla[dc[c].salida].colorB == dc[c].turno)
                                nuevos_flags |= Partida.CAPTURA_MASK;
                            else if (dp.casilla[dc[c].salida].colorB != Partida.VACIA_MASK)
                                nuevos_flags |= Partida.CAPTURA_MASK;

                            dc[c].listaMovimientos[i].set(dc[c].salida, nuevos_flags);
                            sacaFicha = true;
                            // Only one piece per colour is offered to leave home.
                            break;
                        }
                    }
                }
            }
            if (sacaFicha)
            {
                owner.set(new cheater());
                GameOffline.AddMsg(R.string.Regla5);
            }
            else
                owner.set(new calcularGeneral());
        }
    }
}
