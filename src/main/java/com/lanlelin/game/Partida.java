/*
 * Holds the whole board state of a four-colour race game and, as the StateMachine subclass that
 * the game states receive as owner, lets those states plan and apply moves. Ring squares 1 to 68
 * carry a flag word and up to two colour slots, and each colour has four pieces plus a
 * seven-square corridor ending in a goal. A state calls resetListaMovimientos, then
 * compruebaMovimiento per piece to fill each colour's listaMovimientos. setMovimientos then
 * enables those pieces for a human, and setFichas redraws every piece from its flags. reset lays
 * out exits, protected squares and starting pieces, so it must run before any move is checked.
 */
package com.lanlelin.game;

import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.screens.offline.GameOffline;

/**
 * <p>Description: La máquina de estados del juego</p>
 */
public final class Partida extends StateMachine
{
    /**
     * The constructor stores NO_CHEATED in every turnoAutomatico slot, and the reset call at its
     * end overwrites each one with TAUTOMATICO.
     */
    public final static int NO_CHEATED = 0;
    public final static int A_CHEATED = 1;
    public final static int B_CHEATED = 2;

    /**
     * Player kinds kept in turnoAutomatico; start picks TAUTOMATICO or THUMANO per colour from
     * GameParams.cpu.
     */
    public final static int THUMANO = 1;
    public final static int TAUTOMATICO = 2;
    public final static int TBOT = 3;
    public final static int TBOT_EXTRA = 4;


    /**
     * VACIA_MASK is a sentinel, not a flag bit: it marks an empty colour slot in datosCasilla and
     * a piece with no legal move in listaMovimientos, which is why setMovimientos compares for it
     * with == before testing any bit.
     */
    public final static int VACIA_MASK = 255; //11111111
    /**
     * AND-ing with 254 clears only BLOQUEO_MASK and leaves the square's other bits intact.
     */
    public final static int RESET_BLOQUEO = 254; //11111110
    /**
     * FICHA_EN_META, EN_CASA_MASK and EN_CORREDOR_MASK place a piece; a piece with none of them is
     * on the ring. CAPTURA, ENTRAR_CORREDOR, SEGURO and BLOQUEO label planned moves, and BLOQUEO
     * on a square means two pieces of one colour.
     */
    public final static int FICHA_EN_META = 64; //01000000
    public final static int EN_CASA_MASK = 32; //00100000
    public final static int CAPTURA_MASK = 16;//00010000
    public final static int ENTRAR_CORREDOR_MASK = 8;//00001000
    public final static int EN_CORREDOR_MASK = 4;//00000100
    public final static int SEGURO_MASK = 2;//00000010
    public final static int BLOQUEO_MASK = 1;//00000001

    //Agrupa todos los datos del corredor de un color
    public final class datosColor
    {
        /**
         * Colour index of this record, equal to its array position after reset; captura and
         * calcular5 read it to tell own pieces from rivals.
         */
        public int turno;

        //Las fichas del color
        public datosMovimiento[] ficha = new datosMovimiento[4];

        //El corredor de salida del color
        public datosCasilla[] corredor;

        /**
         * aplicarMovimiento sets it to 20 after a capture and 10 after reaching the goal;
         * calcularMovimientos treats 5 as the home-exit case and skips the six rules once it is 10
         * or more.
         */
        public int cuenta; //Cuantas casillas se mueve una ficha
        /**
         * Ring square where pieces leave home: 5, 22, 39 and 56 for colours 0 to 3 after reset.
         */
        public int salida;
        /**
         * Last ring square before this colour's corridor: 68 for colour 0, then 17, 34 and 51; one
         * step past it becomes corridor square 0.
         */
        public int entrada;
        /**
         * One planned move per piece, indexed like ficha: a target square or corridor index plus
         * move flags, or flags VACIA_MASK when that piece cannot move.
         */
        public datosMovimiento[] listaMovimientos;
        /**
         * Piece counts by location, recomputed from ficha flags by validarFichas;
         * aplicarMovimiento also adjusts enCasa and enTablero directly when a piece leaves home.
         */
        public int enCasa;
        public int enCorredor;
        public int enMeta;
        public int enTablero;

        public int[] cheat_limit;
        public int cheat;

        public datosColor()
        {
            for (int i = 0; i < 4; i++)
                ficha[i] = new datosMovimiento();

            // Corridor squares 0 to 6; corridor position 7 is the goal and has no entry here,
            // which is why corridor code tests for an index below 7 before using this array.
            corredor = new datosCasilla[7];
            for (int i = 0; i < 7; i++)
                corredor[i] = new datosCasilla();

            listaMovimientos = new datosMovimiento[4];
            for (int i = 0; i < 4; i++)
                listaMovimientos[i] = new datosMovimiento();

            cheat_limit = new int[2];
            for (int i = 0; i < 2; i++)
                cheat_limit[i] = 0;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //Datos de una ficha en concreto
    ////////////////////////////////////////////////////////////////////////////
    public static class datosMovimiento //Guarda la casilla y los flags de una ficha o de un movimiento
    {
        /**
         * Ring square, corridor index, or 0 for a piece at home; the flags decide which one it is.
         */
        public int casilla = 0;
        public int flags = 0;
        public int puntos = 0;

        /**
         * puntos goes back to 0 on each call, so any score kept on a move is lost when that move
         * is planned again.
         */
        public void set(int salida, int flags_)
        {
            casilla = salida;
            flags = flags_;
            puntos = 0;
        }

        /**
         * Compares position and flags only; puntos is ignored.
         */
        public boolean check(datosMovimiento dm)
        {
            return casilla == dm.casilla && flags == dm.flags;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //Datos de una casilla en concreto (sus flags)
    ////////////////////////////////////////////////////////////////////////////
    public final class datosCasilla //Guarda todos los datos de una casilla
    {
        public int flags;

        //colorA señala el primero que ha entrado, y colorB el último en entrar
        public int colorB;
        public int colorA;

        /**
         * Empties both colour slots; the flags passed in (0 or SEGURO_MASK in reset) become the
         * whole flag word of the square.
         */
        public void reset(int flags_)
        {
            colorB = VACIA_MASK;
            colorA = VACIA_MASK;
            flags = flags_;
        }

        /**
         * Adds a piece of colour x: the first goes to colorA, the next to colorB, and a pair of
         * one colour raises BLOQUEO_MASK. Example: on an empty square set(2) gives colorA 2, and a
         * second set(2) gives colorB 2 and a blockade. A third call would overwrite colorB, so
         * moves are only planned onto a square with a free slot.
         */
        public void set(int x)
        {
            // Every arrival first clears the blockade bit; it is raised again below only for a
            // matching pair.
            flags = flags & RESET_BLOQUEO;
            if (colorA == VACIA_MASK)
            {
                colorA = x;
            }
            else
            {
                colorB = x;
                if (colorB == colorA)
                {
                    flags = flags | BLOQUEO_MASK;
                }
            }
        }

        /**
         * Removes one piece of colour x, taking colorB first; when colorB holds another colour it
         * drops into colorA, so a single remaining piece always sits in colorA. Example: colorA 1
         * and colorB 3, then free(1) leaves colorA 3 and colorB empty. The blockade bit is always
         * cleared, since one piece at most remains.
         */
        public void free(int x)
        {
            flags = flags & RESET_BLOQUEO;
            if (colorB == x)
            {
                colorB = VACIA_MASK;
            }
            else if (colorB != VACIA_MASK) //se va el colorA y el colorB ocupa su lugar
            {
                colorA = colorB;
                colorB = VACIA_MASK;
            }
            else //se va el colorA
                colorA = VACIA_MASK;
        }
    }

    //Casillas del tablero, de la 1 a la 68
    public datosCasilla[] casilla;

    //Guarda los turnos que el jugador se pasa sin mover
    public int[] timeouts;

    //4 colores con todos sus datos
    public datosColor[] color;

    public boolean movimientoObligatorio;

    public boolean started;
    public boolean finished;
    public int timer;

    public int turno;
    /**
     * Colour whose moves the calcular states plan; with two players its partner (turnoAlt + 2) % 4
     * is planned alongside it.
     */
    public int turnoAlt;

    public int dado;
    public int nextDado;
    public int nuevoDado;
    public int seises;

    /**
     * Piece index 0 to 3 and colour that aplicarMovimiento applies; moverFicha 255 means no piece
     * is chosen yet, and the Backup pair is then copied back while that state retries.
     */
    public int moverFicha;
    public int moverTurno;
    public int moverFichaBackup;
    public int moverTurnoBackup;

    /**
     * Last ordinary move, written by mueve only while cuenta is below 10; mueve sets
     * turnoUltimoMovimiento to 255 for corridor and goal moves.
     */
    public int ultimoMovimientoFlags;
    public int fichaUltimoMovimiento;
    public int turnoUltimoMovimiento;

    /**
     * Colour whose pieces may be picked; reset and aplicarMovimiento store 255, and setMovimientos
     * does nothing for any value above 3.
     */
    public int input;
    public int[] turnoAutomatico;

    public int turnoVictoria1;
    public int turnoVictoria2;

    /**
     * Publishes this instance through GameOffline.pinstance before any array exists. casilla gets
     * 69 entries so squares 1 to 68 are indexed directly, and index 0 is the position of home
     * pieces rather than a ring square.
     */
    public Partida()
    {
        GameOffline.pinstance = this;

        turnoAutomatico = new int[4];
        color = new datosColor[4];
        timeouts = new int[4];
        casilla = new datosCasilla[69];

        for (int i = 0; i < 4; i++)
        {
            turnoAutomatico[i] = NO_CHEATED;
            color[i] = new datosColor();
        }

        for (int i = 0; i < 69; i++)
            casilla[i] = new datosCasilla();

        // Calls Partida.reset, which replaces StateMachine.reset, so current and next are not
        // cleared here.
        reset();
    }

    /**
     * Starts play from the seleccionarTurno state. It sets each colour's human or computer kind
     * from GameParams.cpu, replacing the TAUTOMATICO stored by reset, and redraws pieces without
     * touching the board data, so reset must already have run.
     */
    public void start()
    {
        set(new seleccionarTurno());
        GameOffline.getSingleton().board.reset();
        for (int i = 0; i < 4; i++)
        {
            if (GameParams.cpu[i])
                turnoAutomatico[i] = TAUTOMATICO;
            else
                turnoAutomatico[i] = THUMANO;
        }

        setFichas();
        GameOffline.getSingleton().gameInfo.UpdateInfo();
        GameOffline.getSingleton().updateTimeouts = true;
    }

    public void reset()
    {
        movimientoObligatorio = true;
        finished = false;
        started = false;
        timer = 0;

        input = 255;
        turno = 0;

        dado = 0;
        nextDado = -1;
        nuevoDado = 0;
        seises = 0;

        int i, j;
        for (i = 0; i < 69; i++)
            casilla[i].reset(0);

        for (i = 0; i < 4; i++)
        {
            turnoAutomatico[i] = TAUTOMATICO;
            timeouts[i] = 0;
            color[i].turno = i;
            color[i].cuenta = 0;
            color[i].enCasa = 3;
            color[i].enTablero = 1;
            color[i].enCorredor = 0;
            color[i].enMeta = 0;
            // Exits are 17 squares apart: colour i leaves from 5 + 17i and turns into its corridor
            // after square 17i. The next line writes the entrada of colour (i + 1) % 4, which
            // gives colour 0 the value 68 on the last pass.
            color[i].salida = 5 + (i * 17);
            color[i].cheat = 0;
            color[i].cheat_limit[0] = 0;
            color[i].cheat_limit[1] = 0;
            color[(i + 1) % 4].entrada = (17 * (i + 1));

            //CASILLA DE SALIDA
            casilla[color[i].salida].reset(SEGURO_MASK);
            // The starting piece sits on the exit, so its first slot is filled by hand; this must
            // follow the reset call above, which empties the square.
            casilla[color[i].salida].colorA = i;

            //CASILLAS SEGURAS
            casilla[i * 17 + 12].reset(SEGURO_MASK);
            casilla[i * 17 + 17].reset(SEGURO_MASK);

            //COLOCAR FICHAS
            color[i].ficha[0].set(color[i].salida, 0); //la ficha1 sale
            // Pieces 1 to 3 start at home on square 0, and piece 0 starts on the exit, matching
            // enCasa 3 and enTablero 1 above.
            for (j = 1; j < 4; j++) //miembro del array
                color[i].ficha[j].set(0, EN_CASA_MASK);

            for (j = 0; j < 7; j++) //miembro del segundo array
                color[i].corredor[j].reset(0);
        }

        setFichas();
    }

    public void resetListaMovimientos()
    {
        // Marks all 16 planned moves as impossible; target squares keep stale values, so only the
        // flags tell whether an entry is valid.
        int i, j;
        for (j = 0; j < 4; j++)
            for (i = 0; i < 4; i++)
                color[j].listaMovimientos[i].flags = VACIA_MASK;
    }

    public static final boolean bcheck(int x)
    {
        return x != 0;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //Funciones que a partir de un color y una ficha calculan si es válido o no el movimiento
    ///////////////////////////////////////////////////////////////////////////////
    public boolean compruebaMovimiento(int t, int i)
    {
        // Returns whether piece i of colour t can move cuenta steps and, if so, writes the move
        // into listaMovimientos[i]. Pieces at home or in the goal always return false, because
        // leaving home is planned by calcular5.
        datosColor dc = color[t];

        if (bcheck(dc.ficha[i].flags & FICHA_EN_META)) return false;
        else if (bcheck(dc.ficha[i].flags & EN_CASA_MASK)) return false;
        else if (bcheck(dc.ficha[i].flags & EN_CORREDOR_MASK)) //Si esta en el corredor
            return fichaEnCorredor(t, i, dc.ficha[i].casilla, color[t].cuenta);
        return fichaEnTablero(t, i);
    }

    /**
     * Walks cuanto corridor steps from pos and fails on any blockade passed or landed on, or if
     * the piece would pass the goal at 7. Example: pos 4 with cuanto 3 reaches 7, the goal, while
     * cuanto 4 reaches 8 and fails. fichaEnTablero passes pos -1 so that the first step lands on
     * corridor 0.
     */
    public boolean fichaEnCorredor(int t, int i, int pos, int cuanto)
    {
        datosColor dc = color[t];
        int nueva_posicion = pos;
        int j;
        boolean posible;
        boolean libre;

        for (j = 0, libre = true; j < cuanto && libre; j++)
        {
            nueva_posicion++;
            // Position 7 is the goal, outside the corredor array, so it is never tested for a
            // blockade.
            if (nueva_posicion < 7)
                if (bcheck(dc.corredor[nueva_posicion].flags & BLOQUEO_MASK)) libre = false;
        }
        if (libre && nueva_posicion <= 7)
        {
            // The piece's current flags choose the kind of move: a piece already inside gets
            // EN_CORREDOR_MASK, one arriving from the ring gets ENTRAR_CORREDOR_MASK, which tells
            // mueve whether to free a corridor square or a ring square.
            if (bcheck(dc.ficha[i].flags & EN_CORREDOR_MASK))
                dc.listaMovimientos[i].set(nueva_posicion, EN_CORREDOR_MASK);
            else
                dc.listaMovimientos[i].set(nueva_posicion, ENTRAR_CORREDOR_MASK);
            posible = true;
        }
        else
            posible = false;
        return posible;
    }

    /**
     * Steps around the ring one square at a time, stopping at the first blockade, turning into the
     * corridor past entrada, and wrapping from 68 to 1. The landing square must have a free slot,
     * and the planned move is flagged by who is already there.
     */
    public boolean fichaEnTablero(int t, int i)
    {
        boolean posible = false;
        datosColor dc = color[t];
        int nueva_posicion = dc.ficha[i].casilla;
        int nuevos_flags = 0;
        boolean libre = true;
        for (int j = 0; j < color[t].cuenta; j++)
        {
            nueva_posicion++;
            // Checked before the wrap, so colour 0, with entrada 68, turns off at 69 instead of
            // wrapping. Example: entrada 17, piece on 15, cuenta 4 goes 16, 17, then corridor 0
            // with 1 step left, ending on corridor 1. Starting before corridor 0 checks its blockade too.
            if (nueva_posicion == dc.entrada + 1)
                return fichaEnCorredor(t, i, -1, color[t].cuenta - j);

            if (nueva_posicion == 69) nueva_posicion = 1;
            if (bcheck(casilla[nueva_posicion].flags & BLOQUEO_MASK))
            {
                libre = false;
                break;
            }
        }
        // Example: a lone piece of colour t on the target gives BLOQUEO_MASK, since the two form a
        // blockade. A lone rival on a protected square gives SEGURO_MASK and both share it, a lone
        // rival elsewhere gives CAPTURA_MASK, and an empty square gives flags 0.
        if (libre && (casilla[nueva_posicion].colorA == VACIA_MASK || casilla[nueva_posicion].colorB == VACIA_MASK)) //Cabe la ficha en la casilla destino
        {
            if (casilla[nueva_posicion].colorA != VACIA_MASK) //Ya hay una ficha en la casilla
            {
                if (casilla[nueva_posicion].colorA == t)
                    nuevos_flags |= BLOQUEO_MASK;
                else if (bcheck(casilla[nueva_posicion].flags & SEGURO_MASK))
                    nuevos_flags |= SEGURO_MASK; //Casilla segura: no se puede comer
                else
                    nuevos_flags |= CAPTURA_MASK;
            }
            dc.listaMovimientos[i].set(nueva_posicion, nuevos_flags);
            posible = true;
        }
        return posible;
    }

    public void logState()
    {

    }

    /**
     * Recounts each colour's pieces from their flags, testing goal, then home, then corridor. This
     * keeps the counters right after a capture sends a rival home without touching that colour's
     * counters.
     */
    public void validarFichas()
    {
        int _enCasa;
        int _enCorredor;
        int _enTablero;
        int _enMeta;
        datosColor dc;
        for (int t = 0; t < 4; t++)
        {
            dc = color[t];
            _enCasa = 0;
            _enTablero = 0;
            _enCorredor = 0;
            _enMeta = 0;
            for (int i = 0; i < 4; i++)
            {
                if (bcheck(dc.ficha[i].flags & FICHA_EN_META)) _enMeta++;
                else if (bcheck(dc.ficha[i].flags & EN_CASA_MASK)) _enCasa++;
                else if (bcheck(dc.ficha[i].flags & EN_CORREDOR_MASK)) _enCorredor++;
                else _enTablero++;
            }
            dc.enCasa = _enCasa;
            dc.enTablero = _enTablero;
            dc.enCorredor = _enCorredor;
            dc.enMeta = _enMeta;
        }
    }

    /**
     * Turns each piece's state into one display code for Ficha.locMap: 0 for home, 255 for the
     * goal, 200 plus the corridor index, or the ring square. Ficha.item is indexed colour * 4 +
     * piece. Every piece is also made unselectable, so setMovimientos must run afterwards to offer
     * a human any choice.
     */
    public void setFichas()
    {
        datosColor dc;
        for (int i = 0; i < 4; i++)
        {
            dc = color[i];
            for (int j = 0; j < 4; j++)
            {
                int x;
                if (bcheck(dc.ficha[j].flags & EN_CASA_MASK))
                    x = 0;
                else if (bcheck(dc.ficha[j].flags & FICHA_EN_META))
                    x = 255;
                else if (bcheck(dc.ficha[j].flags & EN_CORREDOR_MASK))
                    x = 200 + dc.ficha[j].casilla;
                else
                    x = dc.ficha[j].casilla;
                Ficha.item[i * 4 + j].moveTo(Ficha.locMap(x, i, j));
                Ficha.item[i * 4 + j].setMovable(false);
            }
        }
    }

    /**
     * Uses the same codes as setFichas but places pieces with directMoveTo instead of moveTo.
     */
    public void setFichasDirect()
    {
        datosColor dc;
        for (int i = 0; i < 4; i++)
        {
            dc = color[i];
            for (int j = 0; j < 4; j++)
            {
                int x;
                if (bcheck(dc.ficha[j].flags & EN_CASA_MASK))
                    x = 0;
                else if (bcheck(dc.ficha[j].flags & FICHA_EN_META))
                    x = 255;
                else if (bcheck(dc.ficha[j].flags & EN_CORREDOR_MASK))
                    x = 200 + dc.ficha[j].casilla;
                else
                    x = dc.ficha[j].casilla;
                Ficha.item[i * 4 + j].directMoveTo(Ficha.locMap(x, i, j));
                Ficha.item[i * 4 + j].setMovable(false);
            }
        }
    }

    /**
     * For a human player only, enables every piece whose planned move is not VACIA_MASK, across
     * all four colours so that a partner's planned pieces are offered too, then calls
     * Ficha.setHelpers.
     */
    public void setMovimientos()
    {
        if (input > 3) return;

        datosColor dc;

        //Solo cuando es jugador humano activamos las fichas
        if (!GameParams.cpu[input])
        {
            int x;
            for (int i = 0; i < 4; i++)
            {
                dc = color[i];
                for (int j = 0; j < 4; j++)
                {

                    // Only the code 250 for VACIA_MASK matters below; the other codes never equal
                    // 250, so whether a piece can be picked depends on its flags alone.
                    if (dc.listaMovimientos[j].flags == VACIA_MASK)
                        x = 250;
                    else if (bcheck(dc.listaMovimientos[j].flags & EN_CASA_MASK))
                        x = 0;
                    else if (bcheck(dc.listaMovimientos[j].flags & FICHA_EN_META))
                        x = 255;
                    else if (bcheck(dc.listaMovimientos[j].flags & EN_CORREDOR_MASK))
                        x = 200 + dc.listaMovimientos[j].casilla;
                    else if (bcheck(dc.listaMovimientos[j].flags & ENTRAR_CORREDOR_MASK))
                        x = 200 + dc.listaMovimientos[j].casilla;
                    else
                        x = dc.listaMovimientos[j].casilla;
                    Ficha.item[i * 4 + j].setMovable((x != 250));
                }
            }

            Ficha.setHelpers();
        }
    }
}
