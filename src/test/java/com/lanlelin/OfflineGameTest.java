/*
 * Drives offline games through taps and keys on the emulated device. toGameTypes opens the
 * game-type screen, startGame walks the setup screens to a running game and returns its live
 * Partida, and the tests then read piece state through positions and cpuSeats while polling with
 * device.waitFor. Each test runs in its own instrumented sandbox because the game is reached
 * through statics such as GameOffline.pinstance and GameParams. The tests cover three things:
 * refusing a table with no human seat, tapping a movable piece while the clock runs, and leaving
 * with back, checking the saved JSON and continuing from it.
 */
package com.lanlelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lanlelin.game.GameParams;
import com.lanlelin.game.Partida;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.screens.offline.ColorSelection4P;
import com.lanlelin.ui.screens.offline.GameOffline;
import com.lanlelin.ui.screens.offline.GameTypeSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import standin.device.Device;

/** Jobs 6 (set up), 7 (play) and 8 (leave, save, continue) of an offline game, by taps and keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class OfflineGameTest {
    /**
     * Set by toGameTypes, so every test must go through it, directly or via startGame, before
     * touching the device.
     */
    private Device device;

    private void toGameTypes() {
        device = GameDevice.start();
        GameDevice.tap(device, "Offline");
        GameDevice.tap(device, "New game");
        assertEquals("GameTypeSelection", device.screenName());
    }

    /**
     * 2 players: red+yellow human against green+blue CPU; 4 players: red human, singles. 10 s, Easy.
     */
    private Partida startGame(boolean fourPlayers) {
        toGameTypes();
        // The two Done taps and the Easy tap each accept a setup screen in turn; the screen-name
        // check confirms the game actually opened.
        if (fourPlayers) GameDevice.tap(device, GameTypeSelection.btn4P);
        GameDevice.tap(device, "Done");
        GameDevice.tap(device, "Done");
        GameDevice.tap(device, "Easy");
        assertEquals("GameOffline", device.screenName());
        // The returned Partida is the live game object, so later reads through it see moves as
        // they happen.
        return GameOffline.pinstance;
    }

    /** casilla and flags of the 16 pieces, colour by colour. */
    private static int[] positions(Partida p) {
        // Flattens to 32 ints, two per piece and eight per colour: k/8 picks the colour, k/2%4 the
        // piece, and k's parity chooses casilla or flags; for k=13 that is colour 1, piece 2,
        // flags. The save test reads the JSON by the same k mapping so both arrays compare slot by
        // slot.
        return IntStream.range(0, 32).map(k -> {
            Partida.datosMovimiento f = p.color[k / 8].ficha[k / 2 % 4];
            return k % 2 == 0 ? f.casilla : f.flags;
        }).toArray();
    }

    /** Green's and blue's pieces. */
    private static int[] cpuSeats(Partida p) {
        int[] all = positions(p);
        // Under the positions layout, indices 8-15 are colour 1 and 24-31 colour 3, giving 16 ints
        // for the two CPU colours.
        return IntStream.concat(Arrays.stream(all, 8, 16), Arrays.stream(all, 24, 32)).toArray();
    }

    private static int clock(Device device) {
        // matches() needs the whole text to be digits then s, so "10s" yields 10 while a longer
        // label containing it is skipped; the first such text wins.
        Pattern clock = Pattern.compile("(\\d+)s");
        for (Device.Text t : device.texts()) {
            Matcher m = clock.matcher(t.text);
            if (m.matches()) return Integer.parseInt(m.group(1));
        }
        // Throwing instead of returning a default ends the test on a missing clock, with the
        // output of an empty device command in the message.
        throw new AssertionError("no turn clock shown:\n" + device.run(""));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job6")
    public void setUpRefusesNoHumanSeatThenStartsTheChosenGame() {
        toGameTypes();
        GameDevice.tap(device, GameTypeSelection.btn4P);
        GameDevice.tap(device, "Teams");
        GameDevice.tap(device, "5 sec");
        GameDevice.tap(device, "Done");
        assertEquals("ColorSelection4P", device.screenName());

        GameDevice.tap(device, ColorSelection4P.btn0cpu); // now every seat is CPU
        GameDevice.tap(device, "Done");
        // The screen name staying ColorSelection4P is the only sign checked that Done was refused.
        assertEquals("Done with no human seat", "ColorSelection4P", device.screenName());

        GameDevice.tap(device, ColorSelection4P.btn2human);
        GameDevice.tap(device, "Done");
        GameDevice.tap(device, "Hard");
        assertEquals("GameOffline", device.screenName());
        assertEquals(4, GameParams.numPlayers);
        assertEquals(2, GameParams.team);
        assertEquals(5, GameParams.time);
        assertEquals(2, GameParams.difficulty);
        // One entry per seat; the entry for seat 2 differs from the others after the btn2human
        // tap.
        assertArrayEquals(new int[] {2, 2, 1, 2}, GameOffline.pinstance.turnoAutomatico);

        // The draw for the first player comes after the screen opens, so the test waits on started
        // and then advances 200 ms for the announcement text.
        assertTrue("nobody was drawn to start", device.waitFor(() -> GameOffline.pinstance.started, 20_000));
        device.advance(200);
        assertTrue(device.run(""), device.texts().stream().anyMatch(t -> t.text.endsWith("\nstarts!")));
        // The delta of 2 lets the rotation sit up to two degrees either side of 180.
        assertEquals("board turned to the human seat", 180, GameOffline.getSingleton().board.rotation, 2);
    }

    @Test
    @Config(instrumentedPackages = "fresh.job7")
    public void humanTapsAHighlightedPieceWhileTheClockRunsAndTheCpuPlays() {
        Partida p = startGame(false);
        // The wait needs both p.input == 0 and at least one movable Ficha; CPU turns in between
        // can make it long, hence 40 s.
        assertTrue("no turn of the human with a choice", device.waitFor(() -> p.input == 0
                && Arrays.stream(Ficha.item).anyMatch(Ficha::isMovable), 40_000));
        device.advance(100);
        // Two clock reads over a second apart prove it counts down.
        int seconds = clock(device);
        device.advance(1_100);
        assertTrue("the turn clock does not count down", clock(device) < seconds);

        // Ficha.item holds the 16 pieces four per colour, so i/4 and i%4 find the same piece in
        // Partida; i=6 is colour 1, piece 2. target is read before the tap changes
        // listaMovimientos.
        int i = IntStream.range(0, 16).filter(k -> Ficha.item[k].isMovable()).findFirst().getAsInt();
        Partida.datosMovimiento piece = p.color[i / 4].ficha[i % 4];
        int target = p.color[i / 4].listaMovimientos[i % 4].casilla;
        GameDevice.tapPiece(device, i);
        assertEquals("the tapped piece did not move", target, piece.casilla);
        // A non-zero timeouts[0] would mean seat 0's clock ran out during this turn.
        assertEquals("the move was the clock's, not the tap's", 0, p.timeouts[0]);

        // Snapshot of the CPU pieces only; the wait ends on their first change.
        int[] cpu = cpuSeats(p);
        assertTrue("the CPU seats never moved", device.waitFor(() -> !Arrays.equals(cpu, cpuSeats(p)), 30_000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job8")
    public void backSavesTheGameAndContinueResumesIt() throws IOException {
        Partida p = startGame(true); // every early move is forced, so the first comes soon
        // start detects the first move; left is the state expected both in the file and after
        // Continue.
        int[] start = positions(p);
        assertTrue("no piece moved", device.waitFor(() -> !Arrays.equals(start, positions(p)), 30_000));
        int[] left = positions(p);

        // Key code 4 is Android's back key; it leaves to OfflineDashboard, and the block below
        // reads StoredGame from the app's private files.
        device.run("key 4");
        assertEquals("OfflineDashboard", device.screenName());
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().openFileInput("StoredGame"), StandardCharsets.UTF_8))) {
            // Only the first line is parsed; its color array is read by the same k mapping as
            // positions.
            JsonArray colours = JsonParser.parseString(r.readLine()).getAsJsonObject().getAsJsonArray("color");
            int[] saved = IntStream.range(0, 32).map(k -> colours.get(k / 8).getAsJsonObject().getAsJsonArray("ficha")
                    .get(k / 2 % 4).getAsJsonObject().get(k % 2 == 0 ? "casilla" : "flags").getAsInt()).toArray();
            assertArrayEquals("StoredGame", left, saved);
        }

        GameDevice.tap(device, "Continue");
        assertEquals("GameOffline", device.screenName());
        Partida resumed = GameOffline.pinstance;
        // Positions are read from whatever pinstance holds after Continue, not from p.
        assertArrayEquals("positions after Continue", left, positions(resumed));
        assertTrue("the resumed game does not go on",
                device.waitFor(() -> !Arrays.equals(left, positions(resumed)), 30_000));
    }
}
