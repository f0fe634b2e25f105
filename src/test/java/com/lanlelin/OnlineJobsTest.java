/*
 * Runs the online jobs from start screen to dashboard on the emulated device, against an
 * in-process server. Before each test the server starts with a 60 s fill delay and its game port
 * goes to the app through Link.mainport. Tests set server-side state first (free games, extras,
 * premium, drops), then drive the app with start or online, answer, tapText and raw tap, key or
 * swipe commands. They check the screen texts through shows and cardTimes and the stored id file
 * through storedId. loginElsewhere writes a login message directly on a socket to act as a second
 * phone.
 */
package com.lanlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.lanlelin.main.lanlelin;

import com.lanlelin.net.ExtraInfo;
import com.lanlelin.net.Link;
import com.lanlelin.ui.controls.online.GameInfo;
import com.lanlelin.ui.screens.online.Game;
import com.lanlelin.ui.screens.online.OnlineDashboard;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.device.Device;
import standin.server.StandInServer;

/**
 * Jobs 2 and 9-16 of JOBS.md, as a user runs them on the device, against the in-process stand-in
 * server. The game keeps its state in statics, so every test asks for a sandbox of its own (a
 * distinct instrumentedPackages entry) and starts the game afresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class OnlineJobsTest {
    private StandInServer server;
    private Device device;

    @Before
    public void startServer() throws IOException {
        StandInServer.fillDelayMs = 60_000;           // rooms keep their seats while we look
        server = StandInServer.start(0, 443);
        // The app dials Link.mainport when it connects, so it is set before any test starts the
        // device.
        Link.mainport = server.gamePort();
    }

    @After
    public void stopServer() {
        // @After runs whether the test passed or failed, so the server always closes.
        server.close();
    }

    @Test
    @Config(instrumentedPackages = "fresh.job2")
    public void job2_startScreenShowsTheNews() {
        start();
        // Either pair passes, but both texts of a pair must be on screen at once.
        await(() -> shows("Stand-in server") && shows("You are playing against the stand-in game server.")
                || shows("Halloween event") && shows("Play Carmen the witch and watch your pieces!"), 10_000);
    }

    @Test
    @Config(instrumentedPackages = "fresh.job9")
    public void job9_theLoginPageStoresTheIdAndGoesOnline() throws IOException {
        start();
        // run returns a description, which must name the login page when no id is stored.
        assertTrue(device.run("tap 275 1419").contains("[login page"));   // Online, no StoredId
        device.run("login u9 Ann google");
        assertTrue(device.waitForScreen("OnlineDashboard", 10_000));
        // StoredId joins its fields with colons; with no token from the login command the third
        // field is -.
        assertEquals("u9:Ann:-:0:google", storedId());
        // online() comes from the server's own record, so the login reached it.
        assertTrue(server.user("u9").online());
    }

    @Test
    @Config(instrumentedPackages = "fresh.job9b")
    public void job9_theBrowsersSignInIntentStoresTheIdAndGoesOnline() throws IOException {
        // Starting with this intent skips the Online tap; the extras alone must carry the user to
        // the dashboard, within the full boot allowance.
        device = Device.start(new Intent("com.lanlelin.main.AUTHENTICATED")
                .putExtra("userId", "u9b").putExtra("userName", "Bea").putExtra("provider", "google"));
        assertTrue(device.waitForScreen("OnlineDashboard", 60_000));
        assertEquals("u9b:Bea:-:0:google", storedId());
        assertEquals("Bea", server.user("u9b").name);
    }

    @Test
    @Config(instrumentedPackages = "fresh.job9c")
    public void job9_theLoginPagesIntentUrlKeepsAPaddedTokenAndGoesOnline() throws IOException {
        start();
        device.run("tap 275 1419");                                   // Online, no StoredId: the login page
        // The token ends in == padding, which must reach StoredId unchanged.
        Uri url = Uri.parse("intent:#Intent;S.userId=u9c;S.userName=Cy;S.token=dG9r==;S.expires=;S.provider=google;end");
        // The dynamic proxy implements only getUrl; every other WebResourceRequest method answers
        // null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? url : null);
        // Calling the WebView client directly acts as the login page navigating to that URL; true
        // means the app took over the load.
        assertTrue(shadowOf(lanlelin.webView).getWebViewClient().shouldOverrideUrlLoading(lanlelin.webView, request));
        assertTrue(device.waitForScreen("OnlineDashboard", 10_000));
        assertEquals("u9c:Cy:dG9r==:0:google", storedId());           // the empty expiry read as none
    }

    @Test
    @Config(instrumentedPackages = "fresh.job10")
    public void job10_aStoredIdGoesOnlineAndTheDashboardShowsWhatTheServerSent() throws IOException {
        // Server state is set before the device starts so the first dashboard already carries it.
        server.setFreeGames("u10", 7);
        server.giveExtra("u10", "gorro", true);
        // Writing StoredId before start makes the Online tap log in at once, without the login
        // page.
        Files.writeString(storedIdFile(), "u10:Ann:tok:0:google");
        start();
        device.run("tap 275 1419");                                   // Online
        assertTrue(device.waitForScreen("OnlineDashboard", 10_000));
        await(() -> shows("Ann") && shows("100") && shows("+10")      // 9: own name, points, karma
                && shows("Available 3 / 6")                           // 22: the cards of 6 open games
                && shows("Games left") && shows("7")                  // 31
                && shows("5 users online")                            // 33: four stand-in players, and us
                && shows("500"), 5_000);                              // 97: medals
        // get() throws if the catalogue has no gorro entry, failing the test.
        ExtraInfo gorro = ExtraInfo.list.stream().filter(e -> e.id.equals("gorro")).findFirst().get();
        assertTrue(gorro.owned && gorro.set);                         // 90, 89 after the catalogue

        device.run("key 4");
        answer("Disconnect?", "Yes");
        // Premium is granted while the user is offline, so the next login must report it.
        server.user("u10").premium = 2 * 86_400;
        device.run("tap 275 1419");                                   // again, as a premium user
        assertTrue(device.waitForScreen("OnlineDashboard", 10_000));
        await(() -> shows("Premium time") && shows("3 days"), 5_000); // 30
        device.advance(1_000);
        // A second after the dashboard opens, the online count is still shown after the new login.
        assertTrue(device.describe(), shows("5 users online"));       // counted anew
    }

    @Test
    @Config(instrumentedPackages = "fresh.job11")
    public void job11_backThenYesDisconnects() {
        online("u11");
        device.run("key 4");
        answer("Disconnect?", "Yes");
        assertTrue(device.waitForScreen("Initial", 5_000));
        // Polled because the socket close reaches the server asynchronously.
        await(() -> !server.user("u11").online(), 2_000);             // the server saw the socket end
        device.advance(1_000);
        // Still Initial a second later, so the requested disconnect led to no error screen.
        assertEquals("Initial", device.screenName());                 // and no error message
    }

    @Test
    @Config(instrumentedPackages = "fresh.job12")
    public void job12_aDroppedLinkOrALoginElsewhereShowsTheErrorThenTheStart() throws IOException {
        online("u12");
        // drop ends the link from the server side without the app asking.
        server.drop("u12");
        errorThenStartScreen();

        device.run("tap 275 1419");                                   // Online again, stored id
        assertTrue(device.waitForScreen("OnlineDashboard", 10_000));
        // try-with-resources keeps the second login's socket open until the error has shown, then
        // closes it.
        try (Socket other = loginElsewhere("u12")) {                  // 250 to us
            errorThenStartScreen();
        }
    }

    @Test
    @Config(instrumentedPackages = "fresh.job13")
    public void job13_cardsShowTheSearchResultsForTheFilter() {
        online("u13");
        // The first search fills three cards, one of them with the 5-second time.
        await(() -> cardTimes().size() == 3, 5_000);
        assertTrue(cardTimes().toString(), cardTimes().contains("5 seg."));

        device.run("tap 730 1346");                                   // filter
        assertTrue(device.waitForScreen("ChangeCriteria", 5_000));
        tapText("30 sec");
        tapText("Done");                                              // 25 x3, then 23 with time 30
        // List.of equality also checks that exactly three card times show, in screen order.
        await(() -> cardTimes().equals(List.of("30 seg.", "30 seg.", "30 seg.")), 5_000);
    }

    @Test
    @Config(instrumentedPackages = "fresh.job14")
    public void job14_trashAndSwipeForgetACardAndItIsRefilled() {
        online("u14");
        // gameList is the dashboard's live array, so the waits below see each refill as it
        // arrives.
        GameInfo[] cards = OnlineDashboard.getSingleton().gameList;
        // Waits until every card id is non-negative before recording the first two.
        await(() -> Arrays.stream(cards).allMatch(c -> c.id >= 0), 5_000);
        int first = cards[0].id, second = cards[1].id;

        device.run("tap 187 700");                                    // a tap only selects card 0
        // An unchanged id proves the tap did not remove or join the card.
        assertEquals(first, cards[0].id);
        device.run("tap 885 1346");                                   // Trash
        // The refill needs a non-negative id different from the trashed one.
        await(() -> cards[0].id >= 0 && cards[0].id != first, 5_000);

        // A swipe from x 500 to x 100 at card 1's height drags it left.
        device.run("swipe 500 790 100 790");                          // card 1 off to the left
        await(() -> cards[1].id >= 0 && cards[1].id != second, 5_000);
    }

    @Test
    @Config(instrumentedPackages = "fresh.job15")
    public void job15_aFreeSeatJoinsTheGameOrOpensThePremiumShop() {
        online("u15");
        await(() -> shows("Play"), 5_000);                            // a free seat of card 0
        server.setFreeGames("u15", 0);
        // The wait sees the dashboard show the new count of 0 before Play is tapped.
        await(() -> shows("Games left") && shows("0"), 5_000);
        tapText("Play");
        // With no games left, Play opens the shop instead of joining.
        assertTrue(device.waitForScreen("PremiumShop", 5_000));

        device.run("key 4");
        assertTrue(device.waitForScreen("OnlineDashboard", 5_000));
        server.setFreeGames("u15", 2);
        await(() -> shows("Games left") && shows("2") && shows("Play"), 5_000);
        // Card 0's id is taken before joining; the room must carry the same id.
        int game = OnlineDashboard.getSingleton().gameList[0].id;
        tapText("Play");                                              // 26, answered by 27
        assertTrue(device.waitForScreen("Game", 5_000));
        assertEquals(game, Game.getSingleton().gameInfo.id);
        assertTrue(shows("Ann"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job16")
    public void job16_newCreatesAGameInOurOwnRoomOrOpensThePremiumShop() {
        online("u16");
        server.setFreeGames("u16", 0);
        await(() -> shows("Games left") && shows("0"), 5_000);
        device.run("tap 863 524");                                    // New
        assertTrue(device.waitForScreen("PremiumShop", 5_000));

        device.run("key 4");
        assertTrue(device.waitForScreen("OnlineDashboard", 5_000));
        server.setFreeGames("u16", 2);
        await(() -> shows("Games left") && shows("2"), 5_000);
        device.run("tap 863 524");
        // With games left, New goes to the game-type screen instead of the shop.
        assertTrue(device.waitForScreen("GameTypeSelection", 5_000));
        device.run("tap 713 739");                                    // 4 players
        tapText("Done");                                              // 28, answered by 27
        assertTrue(device.waitForScreen("Game", 5_000));
        assertEquals("u16", Game.getSingleton().gameInfo.slot[0].id);
        // Three Switch labels mean three free seats besides the own seat 0.
        assertEquals(3, device.texts().stream().filter(t -> t.text.equals("Switch")).count()); // 3 free seats
    }

    // ---- the user's steps ----

    private void start() {
        device = Device.start();
        // 60 s covers the first boot of the app in a fresh sandbox.
        assertTrue("no start screen", device.waitForScreen("Initial", 60_000));
    }

    private void online(String id) {
        start();
        device.run("tap 275 1419");                                   // Online, no stored id: the login page
        device.run("login " + id + " Ann google");
        assertTrue("no dashboard", device.waitForScreen("OnlineDashboard", 10_000));
    }

    private void answer(String question, String button) {
        await(() -> shows(question), 5_000);
        device.advance(700);                                          // the question slides in
        tapText(button);
    }

    private void tapText(String text) {
        Device.Text t = device.texts().stream().filter(x -> x.text.equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no \"" + text + "\" in " + device.texts()));
        // Locale.ROOT keeps the decimal point in the tap command whatever the default locale.
        device.run(String.format(Locale.ROOT, "tap %.1f %.1f", t.x, t.y));
    }

    private void errorThenStartScreen() {
        assertTrue("no error message:\n" + device.describe(), device.waitForScreen("ConnectionErrorMessage", 5_000));
        // Both failure cases must show this same message before the app returns to Initial on its
        // own.
        assertTrue(device.describe(), shows("Connection timed out"));
        assertTrue("not back at the start", device.waitForScreen("Initial", 8_000));
    }

    /** Another phone signs in as the same user: 252, platform, id, name, token, expires, provider. */
    private Socket loginElsewhere(String id) throws IOException {
        // A little-endian buffer starting with a two-byte length placeholder, then the 252 byte
        // and the byte 2.
        ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0).put((byte) 252).put((byte) 2);
        for (String s : new String[] {id, "Ann", "-", null, "google"}) {
            // The null entry goes as a four-byte 0 int; every string goes as a short of its length
            // plus one, its UTF-8 bytes and a 0 terminator, so "u12" takes 2 + 3 + 1 = 6 bytes.
            if (s == null) { b.putInt(0); continue; }
            byte[] x = s.getBytes(StandardCharsets.UTF_8);
            b.putShort((short) (x.length + 1)).put(x).put((byte) 0);
        }
        // The placeholder becomes the length of everything after it: for u12 the message is 4 + 6
        // + 6 + 4 + 4 + 9 = 33 bytes, so 31 is written.
        b.putShort(0, (short) (b.position() - 2));
        // The socket is returned open; the caller must close it.
        Socket s = new Socket("127.0.0.1", server.gamePort());
        OutputStream out = s.getOutputStream();
        out.write(b.array(), 0, b.position());
        return s;
    }

    // ---- what the game shows and keeps ----

    private boolean shows(String text) {
        // Newlines count as spaces, so a label wrapped onto two lines still matches its one-line
        // form.
        return device.texts().stream().anyMatch(t -> t.text.replace('\n', ' ').equals(text));
    }

    private List<String> cardTimes() {
        // Only texts made wholly of digits, a space and seg. count as card times, kept in screen
        // order.
        return device.texts().stream().map(t -> t.text).filter(t -> t.matches("\\d+ seg\\.")).collect(Collectors.toList());
    }

    private static Path storedIdFile() {
        // The file named StoredId in the app's files directory, written by job10 before start and
        // read back by storedId.
        return RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("StoredId");
    }

    private static String storedId() throws IOException {
        // Throws if the file is missing, which fails the test.
        return Files.readString(storedIdFile());
    }

    private void await(BooleanSupplier condition, long ms) {
        assertTrue("not within " + ms + " ms; screen:\n" + device.describe(), device.waitFor(condition, ms));
    }
}
