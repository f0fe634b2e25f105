/*
 * Plays online jobs on the emulated device against an in-process server, started before each test
 * on the port the app dials through Link.mainport and closed after it. Each test sets the server's
 * static knobs (fill and CPU delays, queued dice, short games, event players), then online logs in
 * through the login page and newGame opens a room. The tests answer dialogs with answer, move with
 * tapPiece and wait with await, which polls device.waitFor and dumps the screen on timeout.
 * Assertions read both the screen texts and live statics such as Game.onGame, Ficha.item and
 * ServerLink.state, and drawn counts visible drawables of a class in the Root.current tree.
 */
package com.lanlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.InterstitialAd;
import com.lanlelin.main.R;
import com.lanlelin.net.Link;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.controls.KarmaButton;
import com.lanlelin.ui.controls.images.statics.ImgLaureles;
import com.lanlelin.ui.controls.ongame.Board;
import com.lanlelin.ui.controls.ongame.Ficha;
import com.lanlelin.ui.controls.ongame.GameInfoOnGame;
import com.lanlelin.ui.effects.WitchDeath;
import com.lanlelin.ui.screens.Root;
import com.lanlelin.ui.screens.online.Game;
import com.lanlelin.ui.vubeph.VubephDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.device.Device;
import standin.server.StandInServer;

/**
 * Jobs 17-21 and 32 of JOBS.md, played through the device against the in-process stand-in server.
 * The game keeps its state in statics, so every test asks for a sandbox of its own (a distinct
 * instrumentedPackages entry) and starts the game afresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class OnlineGameTest {
    private StandInServer server;
    private Device device;

    @Before
    public void startServer() throws IOException {
        // These statics apply to the whole server; a test may raise them afterwards, as job17
        // does, and the next @Before sets them back to 100 ms.
        StandInServer.fillDelayMs = 100;
        StandInServer.cpuDelayMs = 100;
        server = StandInServer.start(0, 443);
        // Pointing the app at the fresh server's port must happen before any test logs in.
        Link.mainport = server.gamePort();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    @Config(instrumentedPackages = "fresh.job17")
    public void job17_inviteAFriendAndSwapColour() {
        StandInServer.fillDelayMs = 60_000;           // only the invited friend takes a seat
        online("u17");
        newGame(false);
        GameInfoOnGame room = Game.getSingleton().gameInfo;

        tapText("Switch");                            // the free seat 1: 53, the server answers 12 0, 20 1
        // The swap is checked in the room model: the own id moves to slot 1 and slot 0 is left
        // with an empty id.
        await(() -> room.slot[1].id.equals("u17") && room.slot[0].id.isEmpty(), 5_000);
        // y returns NaN for a missing text and any comparison with NaN is false, so this wait also
        // covers both texts appearing.
        await(() -> y("Ann") > y("Switch"), 2_000);   // own card below the free seat 0

        tapText("Invitar");                           // Ana, first in the friends panel: 14, she sits (20)
        await(() -> "Ana".equals(room.slot[0].nombre) && shows("Ana"), 5_000);
        await(() -> shows("Start the game?"), 5_000);
        await(() -> room.joiner[0].ready.visible, 5_000); // her ready mark (17)
        // Only the friend's ready mark shows; joiner 1 stays unmarked.
        assertFalse(room.joiner[1].ready.visible);
    }

    @Test
    @Config(instrumentedPackages = "fresh.job18")
    public void job18_chatLineIsSentAndShownAsTheServerEchoesIt() {
        online("u18");
        newGame(false);
        // seen collects every text from every poll, so a chat line counts even if it is later
        // pushed off or replaced.
        Set<String> seen = new HashSet<>();

        // tapChatBox asserts the box is open before each typed line.
        tapChatBox();
        device.run("type x");                         // too short for sendChat
        tapChatBox();
        device.run("type hello all");
        await(() -> { device.texts().forEach(t -> seen.add(t.text)); return seen.contains("    Ann:\n hello all\n"); }, 5_000);
        // Checked against all texts gathered during the wait, so the short line never showed at
        // any poll.
        assertFalse(seen.toString(), seen.contains("    Ann:\n x\n"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job19")
    public void job19_confirmTheStartAndMoveAPiece() {
        // Queued before login; it is the roll the board then shows, as asserted below.
        StandInServer.nextDice.add(3);
        online("u19");
        newGame(false);
        answer("Start the game?", "Yes");

        await(() -> Game.onGame == Game.GameState.EnJuego && Ficha.item[0].isMovable(), 5_000);
        Board board = Game.getSingleton().board;
        assertEquals(0, board.turno);
        // dado and its val are not public, so ReflectionHelpers reads the private fields.
        assertEquals(3, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(board, "dado"), "val"));
        // With this roll exactly pieces 0 and 8 may move; every other piece of the 16 must report
        // not movable.
        for (int p = 0; p < 16; p++) assertEquals("piece " + p, p == 0 || p == 8, Ficha.item[p].isMovable());
        assertEquals(Ficha.locMap(5, 0, 0), Ficha.item[0].loc);
        assertEquals(Ficha.locMap(22, 1, 0), Ficha.item[4].loc);
        // A text of only digits followed by s is the turn clock.
        assertTrue(device.texts().toString(), device.texts().stream().anyMatch(t -> t.text.matches("\\d+s")));

        tapPiece(0);                                  // 38: 5 + 3
        await(() -> Ficha.item[0].loc == Ficha.locMap(8, 0, 0), 5_000);
        // Piece 8 stays on its square while piece 0 moves.
        assertEquals(Ficha.locMap(39, 2, 0), Ficha.item[8].loc);
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.ads", shadows = ShadowInterstitial.class)
    public void job20_surrenderThenLeaveWithBack() {
        online("u20");
        newGame(true);
        answer("Start the game?", "Yes");
        await(() -> Game.onGame == Game.GameState.EnJuego, 10_000);

        // Key code 4 is Android's back key; during play it asks to surrender, and after
        // surrendering it asks to leave.
        device.run("key 4");
        answer("Surrender?", "Yes");                  // 11; the server answers 39 0
        await(() -> Game.onGame == Game.GameState.RendidoOPenalizado, 5_000);
        assertTrue(Game.getSingleton().gameInfo.slot[0].rendido);

        device.run("key 4");
        answer("Leave the game?", "Yes");             // 11 again, then the dashboard and the ad
        assertTrue(device.waitForScreen("OnlineDashboard", 5_000));
        // shown counts show() calls, so exactly one interstitial must appear after leaving.
        await(() -> ShadowInterstitial.shown == 1, 2_000);
        assertEquals(ServerLink.States.Dashboard, ServerLink.state);
    }

    @Test
    @Config(instrumentedPackages = "fresh.job21")
    public void job21_victoryKarmaAndReplay() {
        // Server-side knobs, set before login so the new game is created with them.
        StandInServer.shortGames = true;
        StandInServer.nextDice.add(5);
        online("u21");
        newGame(false);
        answer("Start the game?", "Yes");
        // Karma is read from the server's record before voting, so the later check sees only this
        // vote.
        int karma = server.user("cpu1").karma;

        await(() -> Ficha.item[3].isMovable(), 5_000);
        tapPiece(3);                                  // the last piece home: 64 0 4
        // drawn == 1 needs exactly one visible ImgLaureles in the current screen tree.
        await(() -> Game.onGame == Game.GameState.Victoria && drawn(ImgLaureles.class) == 1, 5_000);
        assertTrue(Game.getSingleton().gameInfo.slot[0].laureles);

        await(() -> shows("Play again?"), 5_000);
        // The pause lets the end dialog and its karma buttons finish appearing before they are
        // counted.
        device.advance(700);
        assertEquals(1, drawn(KarmaButton.class));    // Ana, the only opponent
        tapText("+");                                 // 15 1 1
        tapText("+");                                 // the buttons are off now
        device.advance(500);
        // The second + must not count: karma rises by exactly 1.
        assertEquals(karma + 1, server.user("cpu1").karma);

        tapText("Yes");                               // 10: the same room plays again
        // Both the board state and the link state must reach play for the replay to pass.
        await(() -> Game.onGame == Game.GameState.EnJuego && ServerLink.state == ServerLink.States.OnGame, 5_000);
    }

    @Test
    @Config(instrumentedPackages = "fresh.job32")
    public void job32_eventPlayerGetsTheEventMusicAndTheWitch() {
        StandInServer.eventPlayers.put("u32", "Halloween");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records the shadow of every MediaPlayer created from now on, in creation
        // order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        online("u32");
        newGame(false);

        // Exactly one player may exist after entering the room, and it must be playing the event
        // track.
        assertEquals(1, players.size());
        assertEquals(R.raw.event_halloween, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Piece 0 (square 5) runs 6+6+4 to 21, Ana's first piece steps 22 -> 23, piece 0 eats it with a 2.
        for (int d : new int[] {6, 6, 4, 1, 2}) StandInServer.nextDice.add(d);
        answer("Start the game?", "Yes");
        // Each tap moves piece 0 by the next queued die, and waiting on its square keeps taps from
        // overlapping moves; the lambda captures this iteration's square.
        for (int square : new int[] {11, 17, 21}) {
            tapPiece(0);
            await(() -> Ficha.item[0].loc == Ficha.locMap(square, 0, 0), 5_000);
        }
        // The opponent's piece must reach 23 before the last tap, so the final 2 lands on it.
        await(() -> Ficha.item[4].loc == Ficha.locMap(23, 1, 0), 5_000);
        tapPiece(0);
        await(() -> drawn(WitchDeath.class) == 1, 5_000);
    }

    // ---- the user's steps ----

    private void online(String id) {
        // The first screen of a fresh sandbox can take long, hence 60 s.
        device = Device.start();
        assertTrue("no start screen", device.waitForScreen("Initial", 60_000));
        // Fixed coordinates hold for the screen size set by Device.QUALIFIERS.
        device.run("tap 275 1419");                   // Online, no stored id: the login page
        // Signs in with the given id, the name Ann and provider google, which is why later checks
        // look for Ann.
        device.run("login " + id + " Ann google");
        assertTrue("no dashboard", device.waitForScreen("OnlineDashboard", 10_000));
    }

    private void newGame(boolean fourPlayers) {
        device.run("tap 863 524");                    // New
        // The extra tap picks 4 players on the game-type screen before Done.
        if (fourPlayers) device.run("tap 713 739");
        device.run("tap 500 1514");                   // Done
        assertTrue("no game room", device.waitForScreen("Game", 10_000));
    }

    private void answer(String question, String button) {
        await(() -> shows(question), 10_000);
        device.advance(700);                          // the question slides in
        tapText(button);
    }

    private void tapChatBox() {
        device.run("tap 280 1490");
        // describe() must list an open chat box before anything is typed.
        assertTrue(device.describe().contains("[chat box open"));
    }

    private void tapText(String text) {
        // The first text equal to the label is tapped at its coordinates; a missing label fails
        // with every text on screen in the message.
        Device.Text t = device.texts().stream().filter(x -> x.text.equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no \"" + text + "\" in " + device.texts()));
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale.
        device.run(String.format(Locale.ROOT, "tap %.1f %.1f", t.x, t.y));
    }

    /** Taps a piece once it may move and stands still. */
    private void tapPiece(int p) {
        Ficha f = Ficha.item[p];
        // Both conditions share one 5 s wait before the tap.
        await(() -> f.isMovable() && f.path.size() == 0, 5_000);
        GameDevice.tapPiece(device, p);
    }

    // ---- what the screen shows ----

    private float y(String text) {
        return device.texts().stream().filter(t -> t.text.equals(text)).findFirst().map(t -> t.y).orElse(Float.NaN);
    }

    private boolean shows(String text) {
        // Exact match; unlike shows in OnlineJobsTest, newlines are not folded to spaces.
        return device.texts().stream().anyMatch(t -> t.text.equals(text));
    }

    private static int drawn(Class<?> kind) {
        return count(Root.current, kind);
    }

    private static int count(VubephDrawable node, Class<?> kind) {
        // An invisible node hides its whole subtree, so visible children under it are not counted.
        if (node == null || !node.visible) return 0;
        int n = kind.isInstance(node) ? 1 : 0;
        // Only the first numChildren entries of children are walked.
        for (int i = 0; i < node.numChildren; i++) n += count(node.children[i], kind);
        return n;
    }

    private void await(BooleanSupplier condition, long ms) {
        // The message carries the screen description so a timeout shows what was visible.
        assertTrue("not within " + ms + " ms; screen:\n" + device.describe(), device.waitFor(condition, ms));
    }

    /** The ad SDK stand-in never has an ad; this one has one, and counts how often it is shown. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitial {
        /**
         * Static, so the test reads it without a reference to the shadow instance.
         */
        static int shown;

        @Implementation
        protected boolean isLoaded() {
            // Always loaded, so any isLoaded check passes.
            return true;
        }

        @Implementation
        protected void show() {
            shown++;
        }
    }
}
