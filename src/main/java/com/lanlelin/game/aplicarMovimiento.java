/*
 * Applies the planned move of piece moverFicha of colour moverTurno to the board data, capturing
 * first when the plan says so. Afterwards it picks the next state: calcularGeneral after a capture
 * so the 20-step bonus gets planned, comprobarVictoria when a piece reaches the goal, and
 * comprobarNuevoTurno otherwise. With no valid piece chosen it reruns itself every 100 ms. Target
 * and flags are read from listaMovimientos, so the calcular states must have filled it first.
 */
package com.lanlelin.game;

import com.lanlelin.main.R;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.screens.offline.GameOffline;
import com.lanlelin.ui.vubeph.SoundManager;

////////////////////////////////////////////////////////////////////////////////
// <p>Description: Aplica el movimiento. Comerse a una ficha o simplemente moverla. HIJO</p>
////////////////////////////////////////////////////////////////////////////////
public class aplicarMovimiento extends State
{
    /**
     * Marks that the move is being applied because time ran out; it is read here but not cleared
     * here.
     */
    public static boolean setTimeout = false;

    public aplicarMovimiento()
    {
    }

    public void execute()
    {
        Partida dp = (Partida) owner;
        int fic = dp.moverFicha;
        // 255 means no piece has been picked; again keeps this state queued, and the backups
        // restore the choice for the retry.
        if (fic == 255)
        {
//Poner de nuevo los datos de moverFicha y moverTurno de forma temporal
            owner.again();
            owner.setPause(100);

            dp.moverFicha = dp.moverFichaBackup;
            dp.moverTurno = dp.moverTurnoBackup;
            return;
        }
        int tur = dp.moverTurno;
        Partida.datosColor dc = dp.color[tur];

        // A piece with no legal move is handled the same as no choice at all.
        if (dc.listaMovimientos[fic].flags == Partida.VACIA_MASK)
        {
//Poner de nuevo los datos de moverFicha y moverTurno de forma temporal
            owner.again();
            owner.setPause(100);

            dp.moverFicha = dp.moverFichaBackup;
            dp.moverTurno = dp.moverTurnoBackup;
            return;
        }

        // Closes input, so setMovimientos ignores further picks.
        dp.input = 255;

        //Si el movimiento se aplica por tiempo agotado, se cuenta el timeout
        if (aplicarMovimiento.setTimeout)
        {
            if (GameParams.numPlayers == 2)
            {
                // With two players each team counts as one side, so both partners get the timeout.
                dp.timeouts[dp.turno]++; //Contarle timeout a todos los del mismo equipo
                dp.timeouts[(dp.turno + 2) % 4]++;
            }
            else dp.timeouts[dp.turno]++;

            GameOffline.getSingleton().updateTimeouts = true;
            SoundManager.playSound(SoundManager.RED_CARD);
        }

        owner.setPause(100);
        if (Partida.bcheck(dc.listaMovimientos[fic].flags & Partida.CAPTURA_MASK))
        {
            captura();
            owner.set(new calcularGeneral());
        }
        else
        {
            boolean meteFicha = mueve();
            if (meteFicha) owner.set(new comprobarVictoria());
            else owner.set(new comprobarNuevoTurno());
        }
        // Recounts all colours, which also corrects the captured colour's counters, then redraws.
        dp.validarFichas();
        dp.setFichas();
    }

    /**
     * Sends one rival piece on the target square home, then moves the capturing piece onto it. A
     * 20-step bonus is set for the mover and, in team play, for its partner.
     */
    private void captura()
    {
        Partida dp = (Partida) owner;
        int fic = dp.moverFicha;
        int tur = dp.moverTurno;
        Partida.datosColor dc[] =
                {dp.color[tur], dp.color[(tur + 2) % 4]};
        Partida.datosMovimiento dm = dc[0].listaMovimientos[fic];

        //La casilla donde está la ficha que va a morir
        Partida.datosCasilla prev = dp.casilla[dm.casilla];

        //x es el turno (color) del jugador al que voy a comer la ficha
        int x;
        // Chooses the victim: colorB when it holds a rival, else colorA. Example: colorA is the
        // mover's colour and colorB is 3, so 3 is taken; colorA 1 with colorB as the mover's
        // colour gives 1.
        if (prev.colorB != Partida.VACIA_MASK && prev.colorB != dc[0].turno)
            x = prev.colorB;
        else x = prev.colorA;

        Partida.datosColor dcc = dp.color[x];

        // Only the first matching ring piece goes home; a square with two pieces of one colour is
        // a blockade, and no move is planned onto a blockade.
        for (int i = 0; i < 4; i++)
        {
            //Sólo una ficha del tablero que esté en la casilla de la captura
            if ( !Partida.bcheck(dcc.ficha[i].flags & (Partida.FICHA_EN_META + Partida.EN_CASA_MASK + Partida.EN_CORREDOR_MASK)) && dcc.ficha[i].casilla == dm.casilla)
            {
                dcc.ficha[i].set(0, Partida.EN_CASA_MASK);

                int come = dc[0].turno * 4 + fic;
                int comida = dcc.turno * 4 + i;
                Ficha.item[comida].waitFor(come);
                break;
            }
        }

        // Frees the victim's slot so that mueve can set the mover into it.
        dp.casilla[dm.casilla].free(x);

        GameOffline.AddMsg(R.string.Regla20);
        // Set before mueve runs, so its pause is 20 * 25 = 500 ms and the move is not recorded as
        // the last ordinary move. The target was already planned, so the bonus only counts for the
        // next move.
        dc[0].cuenta = 20;
        if (GameParams.numPlayers == 2 || GameParams.team == 2) dc[1].cuenta = 20;

        owner.setAddPause(100);

        mueve(); //Mover la ficha despu\u00e9s de comerse la otra
    }

    /**
     * Updates the board data for the move and returns true only when the piece reaches the goal.
     * The pause grows by 25 ms per step, so cuenta 4 adds 100 ms.
     */
    private boolean mueve()
    {
        boolean result = false;
        Partida dp = (Partida) owner;
        int fic = dp.moverFicha;
        int tur = dp.moverTurno;
        Partida.datosColor dc[] =
                {dp.color[tur], dp.color[(tur + 2) % 4]};
        Partida.datosMovimiento dm = dc[0].listaMovimientos[fic];

        owner.setAddPause(dc[0].cuenta * 25);

        if (dc[0].cuenta < 10)
        {
            dp.turnoUltimoMovimiento = tur;
            dp.fichaUltimoMovimiento = fic;
            dp.ultimoMovimientoFlags = dm.flags;
        }

        // A piece leaving home has no square to free; it lands on the exit with plain ring flags.
        if (Partida.bcheck(dc[0].ficha[fic].flags & Partida.EN_CASA_MASK)) //sale de casa
        {
            dc[0].enCasa--;
            dc[0].enTablero++;
            dc[0].ficha[fic].set(dm.casilla, 0);
            dp.casilla[dm.casilla].set(tur);

        }
        else if (Partida.bcheck(dm.flags & (Partida.EN_CORREDOR_MASK + Partida.ENTRAR_CORREDOR_MASK)))
        {
            dp.turnoUltimoMovimiento = 255;

            // A piece already in the corridor frees its corridor square, and one entering from the
            // ring frees its ring square.
            if (Partida.bcheck(dm.flags & Partida.EN_CORREDOR_MASK))
                dc[0].corredor[dc[0].ficha[fic].casilla].free(tur);
            else
                dp.casilla[dc[0].ficha[fic].casilla].free(tur);

            // Corridor index 7 is the goal: the piece is flagged FICHA_EN_META and a 10-step bonus
            // is set.
            if (dm.casilla < 7)
            {
                dc[0].ficha[fic].set(dm.casilla, Partida.EN_CORREDOR_MASK);
                dc[0].corredor[dm.casilla].set(tur);
            }
            else
            {
                dc[0].ficha[fic].set(dm.casilla, Partida.FICHA_EN_META);
                dc[0].cuenta = 10;
                GameOffline.AddMsg(R.string.Regla10);
                if (GameParams.numPlayers == 2 || GameParams.team == 2) dc[1].cuenta = 10;
                result = true;
            }
        }
        else
        {
            // On a ring move only the square changes; the piece keeps the flags it had.
            dp.casilla[dc[0].ficha[fic].casilla].free(tur);
            dc[0].ficha[fic].casilla = dm.casilla;
            dp.casilla[dm.casilla].set(tur);
        }
        return result;
    }
}
