/*
 * Checks the game's rules by building board positions on a fresh Partida and running its states
 * one at a time. Before each test, the game is started once per sandbox, four single players are
 * set, and a new Partida is made. The placement helpers first free the square a piece held, then
 * put it on the ring, in the corridor or in the meta, and revalidate. roll fixes the turn and the
 * die, then steps from calcularMovimientos until it reaches cheater. Tests then read the offered
 * moves through moves, or play one with move, and check the state each step leads to.
 */
package com.lanlelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlelin.game.GameParams;
import com.lanlelin.game.Partida;
import com.lanlelin.game.State;
import com.lanlelin.game.aplicarMovimiento;
import com.lanlelin.game.calcularGeneral;
import com.lanlelin.game.calcularMovimientos;
import com.lanlelin.game.cheater;
import com.lanlelin.game.comprobarNuevoTurno;
import com.lanlelin.game.comprobarVictoria;
import com.lanlelin.game.empezarTurno;
import com.lanlelin.game.tripleSeis;
import com.lanlelin.ui.screens.offline.GameOffline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.stream.IntStream;

import standin.device.Device;

/**
 * The rules of game/* that the offline jobs rest on, step by step on a set-up position. The states
 * draw on the board and its pieces, so the game is started on the Device once, in a sandbox of
 * this class's own, and each test sets up a new Partida on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS, instrumentedPackages = "fresh.rules")
public class GameRulesTest {
    /**
     * Marks a piece with no move in the arrays that moves returns.
     */
    private static final int NONE = -1;
    private Partida p;

    @Before
    public void boardOfFourSingles() {
        // A singleton that is already set means an earlier test in this sandbox has started the
        // game, so it is not launched again.
        if (GameOffline.getSingleton() == null) GameDevice.start();
        GameParams.numPlayers = 4;
        GameParams.team = 1;
        GameParams.time = 10;
        p = new Partida(); // each colour: piece 0 on its exit (5, 22, 39, 56), three at home
        p.started = true;
    }

    // ---- setting up a position ----

    private void leave(int colour, int piece) {
        Partida.datosMovimiento f = p.color[colour].ficha[piece];
        // Only ring pieces (flags 0) and corridor pieces hold a square to free; pieces at home or
        // in the meta fall through untouched.
        if (f.flags == 0) p.casilla[f.casilla].free(colour);
        else if (f.flags == Partida.EN_CORREDOR_MASK) p.color[colour].corredor[f.casilla].free(colour);
    }

    private void ring(int colour, int piece, int square) {
        // Freeing first keeps the piece from being counted on two squares at once.
        leave(colour, piece);
        p.color[colour].ficha[piece].set(square, 0);
        p.casilla[square].set(colour);
        p.validarFichas();
    }

    private void corridor(int colour, int piece, int pos) {
        leave(colour, piece);
        p.color[colour].ficha[piece].set(pos, Partida.EN_CORREDOR_MASK);
        p.color[colour].corredor[pos].set(colour);
        p.validarFichas();
    }

    private void meta(int colour, int... pieces) {
        for (int piece : pieces) {
            leave(colour, piece);
            p.color[colour].ficha[piece].set(7, Partida.FICHA_EN_META);
        }
        p.validarFichas();
    }

    // ---- playing ----

    /** Runs one state and returns the one it leads to. */
    private State step(State s) {
        // The state runs inside updateNow, which leaves the state it moved to in p.current.
        p.set(s);
        p.updateNow();
        return p.current;
    }

    /** The die as empezarTurno gives it to colour (and its partner), then the moves it allows. */
    private void roll(int colour, int die) {
        // Both turn fields and the partner's count get the die as well, e.g. colour 0 with partner
        // (0 + 2) % 4 = 2.
        p.turno = p.turnoAlt = colour;
        p.dado = die;
        p.color[colour].cuenta = p.color[(colour + 2) % 4].cuenta = die;
        // The loop header does all the work: each pass runs one state, and it stops once the next
        // state is a cheater.
        for (State s = step(new calcularMovimientos()); !(s instanceof cheater); s = step(s)) {
        }
    }

    /** Where each of the colour's pieces may go, NONE for no move. */
    private int[] moves(int colour) {
        // A move slot whose flags are VACIA_MASK offers no move; any other slot gives its target
        // square.
        return IntStream.range(0, 4).map(i -> p.color[colour].listaMovimientos[i].flags == Partida.VACIA_MASK
                ? NONE : p.color[colour].listaMovimientos[i].casilla).toArray();
    }

    private State move(int colour, int piece) {
        // These fields pick the piece that aplicarMovimiento applies.
        p.moverTurno = colour;
        p.moverFicha = piece;
        return step(new aplicarMovimiento());
    }

    // ---- the rules ----

    @Test
    public void aFiveTakesAPieceOutOfHome() {
        roll(0, 5);
        // Piece 0 already stands on red's exit 5, so only piece 1 can come out; afterwards two of
        // the four remain at home.
        assertArrayEquals("only the first home piece, onto the exit", new int[] {NONE, 5, NONE, NONE}, moves(0));

        assertTrue(move(0, 1) instanceof comprobarNuevoTurno);
        assertEquals(2, p.color[0].enCasa);
        assertTrue("two own pieces on the exit are a blockade", Partida.bcheck(p.casilla[5].flags & Partida.BLOQUEO_MASK));
    }

    @Test
    public void aSixMustBreakOwnBlockade() {
        ring(0, 0, 10);
        ring(0, 1, 10);
        ring(0, 2, 30);
        roll(0, 6);
        // The two pieces on 10 each offer 10 + 6 = 16, while the piece on 30 gets no move.
        assertArrayEquals("only the blockade's pieces", new int[] {16, 16, NONE, NONE}, moves(0));

        // The state after the roll runs here; the one after it finds both pieces offering the same
        // square and goes straight on to apply it.
        State unique = step(p.current);
        assertTrue("both offer the same move: it is played without asking", step(unique) instanceof aplicarMovimiento);
        assertEquals(255, p.input);
        p.updateNow();
        assertFalse(Partida.bcheck(p.casilla[10].flags & Partida.BLOQUEO_MASK));
        // Only one of the two blockade pieces moved, so the square-10 blockade is broken.
        assertEquals(1, IntStream.range(0, 2).filter(i -> p.color[0].ficha[i].casilla == 16).count());
    }

    @Test
    public void aPieceInTheCorridorIsNoBlockadeOnASix() {
        corridor(0, 0, 1);
        ring(0, 1, 30);
        ring(1, 1, 1);
        ring(1, 2, 1); // green's blockade on square 1, the number of red's corridor square
        roll(0, 6);
        // A six moves the corridor piece from 1 to 7 and the ring piece from 30 to 36.
        assertArrayEquals("red has no blockade: every move is open", new int[] {7, 36, NONE, NONE}, moves(0));
    }

    @Test
    public void aBlockadeOnTheFirstCorridorSquareStopsAPieceEnteringTheCorridor() {
        ring(0, 0, 66); // red turns off after 68
        corridor(0, 1, 0);
        corridor(0, 2, 0);
        roll(0, 3);     // 67, 68, then corridor square 0, where the blockade stands
        // The corridor pieces on 0 each go 0 + 3 = 3, and the ring piece on 66 has no move.
        assertArrayEquals("only the blockade's pieces move", new int[] {NONE, 3, 3, NONE}, moves(0));
    }

    @Test
    public void aCaptureSendsThePieceHomeAndGivesTwenty() {
        ring(0, 0, 10);
        ring(1, 0, 13);
        // A 3 takes red from 10 to 13, where green's piece stands.
        roll(0, 3);
        assertEquals(Partida.CAPTURA_MASK, p.color[0].listaMovimientos[0].flags);

        State next = move(0, 0);
        assertEquals(Partida.EN_CASA_MASK, p.color[1].ficha[0].flags);
        assertEquals(4, p.color[1].enCasa);
        assertEquals(13, p.color[0].ficha[0].casilla);
        assertTrue(next instanceof calcularGeneral);
        step(next);
        // After the capture, the 20-square bonus is offered from square 13, giving 13 + 20 = 33.
        assertEquals("the bonus: 20 squares", 33, moves(0)[0]);
    }

    @Test
    public void aThirdSixSendsTheLastMovedPieceHomeAndPassesTheTurn() {
        ring(0, 0, 20);
        p.turnoUltimoMovimiento = 0;
        p.fichaUltimoMovimiento = 0;
        p.ultimoMovimientoFlags = 0;
        State next;
        // Setting seises to 2 on each pass makes any six the third one, so the loop simply runs
        // until the die comes up 6.
        do { // the die is the game's own: roll until the third six comes
            p.turno = 0;
            p.seises = 2;
            next = step(new empezarTurno());
        } while (p.dado != 6);
        assertTrue(next instanceof tripleSeis);

        step(next);
        assertEquals(Partida.EN_CASA_MASK, p.color[0].ficha[0].flags);
        assertEquals(Partida.VACIA_MASK, p.casilla[20].colorA);
        assertEquals(1, p.turno);
        assertEquals(0, p.seises);
    }

    @Test
    public void theLastPieceInTheMetaWinsInSingles() {
        // With three pieces already in the meta, a 2 brings the last piece in from corridor square
        // 5.
        meta(0, 1, 2, 3);
        corridor(0, 0, 5);
        roll(0, 2);
        State check = move(0, 0);
        assertTrue(check instanceof comprobarVictoria);

        assertNull("no state after a win", step(check));
        assertTrue(p.finished);
        assertFalse(p.started);
        assertEquals(0, p.turnoVictoria1);
    }

    @Test
    public void aTeamWinsWhenBothItsColoursAreHome() {
        // Team play pairs each colour with (colour + 2) % 4, so red's partner is yellow, colour 2.
        GameParams.team = 2;
        meta(0, 1, 2, 3);
        corridor(0, 0, 5);
        meta(2, 1, 2, 3);
        roll(0, 2);
        assertTrue("red is home but yellow is not: the game goes on", step(move(0, 0)) instanceof calcularGeneral);
        assertFalse(p.finished);

        // Yellow's last piece goes into the meta, so its team now has every piece there.
        meta(2, 0);
        assertNull(step(new comprobarVictoria()));
        assertTrue(p.finished);
        assertEquals(0, p.turnoVictoria1);
        assertEquals(2, p.turnoVictoria2);
    }
}
