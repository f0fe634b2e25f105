/*
 * Checks the online menus by driving the game under Robolectric with Device commands (taps,
 * swipes, key codes) while a StandInServer started in each @Before plays the server on a free
 * port. Assertions read both what the game draws (device.texts) and the server's record of user
 * 1001 (ann()). Each test first calls goOnline, which starts the game and logs in; the screen
 * helpers need that device, and the server must already be running because the game reaches it
 * through Link.mainport. Person opens a second raw socket to the same server and exchanges
 * length-prefixed little-endian frames. stopServer resets the static flags allowGift and feedDown,
 * which some tests turn on.
 */
package com.lanlelin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanlelin.billing.GooglePlayBillingV3;
import com.lanlelin.main.lanlelin;
import com.lanlelin.net.ExtraInfo;
import com.lanlelin.net.Link;
import com.lanlelin.ui.screens.online.Retos;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.device.Device;
import standin.server.StandInServer;
import standin.server.StandInServer.User;

/**
 * Jobs 22-31 of JOBS.md (players, rankings, challenges, publishing, themes, emblems, shops,
 * premium, ads), as a user runs them on the device against the in-process stand-in server. The
 * game keeps its state in statics, so every test asks for a sandbox of its own (a distinct
 * instrumentedPackages entry) and starts the game afresh. The user is Ann, id 1001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class OnlineMenusTest {
    private StandInServer server;
    /**
     * Null until goOnline runs, so every helper that reads or taps the screen must come after it.
     */
    private Device device;

    @Before
    public void startServer() throws IOException {
        StandInServer.fillDelayMs = 600_000;        // rooms keep their seats while we look
        // Port 0 lets the system pick a free game port, which gamePort() reports back.
        server = StandInServer.start(0, 443);
        // Set before goOnline starts the game, so the game's link connects to this server.
        Link.mainport = server.gamePort();
    }

    @After
    public void stopServer() {
        server.close();
        // Static flags outlive the test, so they go back to off here: gifts refused and the feed
        // up.
        StandInServer.allowGift = false;
        StandInServer.feedDown = false;
    }

    @Test
    @Config(instrumentedPackages = "fresh.job22")
    public void job22_friendRequestAndPlayerCardAddRemoveBlockUnblock() throws IOException {
        // try-with-resources closes Bob's socket even when an assertion fails.
        try (Person bob = new Person("1002", "Bob")) {
            goOnline();
            bob.send((byte) 28, (byte) 1, (byte) 1, (byte) 4, (byte) 10, (byte) 0);   // Bob opens a game,
            // read(27) skips Bob's other incoming frames, and its first little-endian int32 is
            // sent back in the invite frame.
            bob.send((byte) 14, "1001", bob.read(27).getInt());                   // invites Ann
            bob.send((byte) 50, "1001");                                          // and asks her friendship
            await(() -> shows("Bob wants to be your friend"));
            device.advance(500);                                                  // the panel slides up
            tap(420, 1626);                                                       // Yes
            // describe() as the message dumps the screen when the check fails.
            assertTrue(device.describe(), ann().friends.contains("1002"));
            tap(538, 524);                                                        // Invites: Bob's card
            assertCard("Unfriend", "Block");
            // With Bob a friend, this button reads Unfriend, so tapping it removes him.
            tap(420, 1626);
            assertFalse(ann().friends.contains("1002"));
            assertCard("Add friend", "Block");
            tap(420, 1626);
            // Tapping Add friend makes the game send a code-50 frame; its body holds the sender's
            // name and then the sender's id.
            ByteBuffer request = bob.read(50);
            assertEquals("Ann", str(request));
            assertEquals("1001", str(request));
            bob.send((byte) 51, "1001");                                          // Bob accepts
            device.advance(300);
            assertCard("Unfriend", "Block");
            // The second button on the card toggles the block, as the following asserts show.
            tap(800, 1626);
            assertTrue(ann().blacklist.contains("1002"));
            assertCard("Unfriend", "Unblock");
            tap(800, 1626);
            assertFalse(ann().blacklist.contains("1002"));
            assertCard("Unfriend", "Block");
        }
    }

    @Test
    @Config(instrumentedPackages = "fresh.job23")
    public void job23_rankingsShowTheFourListsAsSent() {
        goOnline();
        tap(384, 1531);
        screen("Users");
        // list collects every text drawn between the previous panel title and "Friends", giving
        // rank, name, points and change row by row.
        assertEquals("1 Ana 1500 +30 2 Bruno 1200 +12 3 Ann 100 +10", String.join(" ", list("Friends")));
        assertEquals(List.of("1", "Ana", "1500"), list("Top 10").subList(0, 3));
        // names drops the numbers and keeps only the player names, so this checks the row order
        // alone.
        assertEquals(List.of("Ana", "Bruno", "Carmen la Bruja", "Diego", "Ann"), names("Top 10"));
        assertEquals(List.of("1", "Ana", "150"), list("Weekly top").subList(0, 3));
        assertEquals(List.of("Ana", "Bruno", "Carmen la Bruja", "Diego", "Ann"), names("Weekly top"));
        assertEquals(List.of("1", "Ana", "30"), list("Hot players").subList(0, 3));
        assertEquals(List.of("Ana", "Carmen la Bruja", "Bruno", "Ann", "Diego"), names("Hot players"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job24")
    public void job24_sixChallengesShownAndTheReadyOneClaimedOffersToPublish() {
        goOnline();
        tap(153, 1531);
        screen("Retos");
        assertTrue(shows("Beginner") && shows("Polite") && shows("Winner") && shows("Deputy"));
        device.run("swipe 500 1500 500 600");
        assertTrue(shows("Bot Hunter") && shows("Milestone"));
        // Index 4 is the fifth prerequisite; its text must not appear anywhere on the screen.
        assertFalse("challenges 5 and 6 are locked", device.texts().stream().anyMatch(t -> t.text.contains(Retos.Prerequisitos[4])));
        device.run("swipe 500 600 500 1500");
        // The swipe back brings Beginner into view before it is tapped.
        tap(500, 440);                                                            // Beginner is ready
        screen("PublishEntry");
        assertTrue(shows(" Ann reached 100 points in\n Parchis!\n"));
        assertEquals(2, ann().retoLevel[0]);
        // Ann logs in with 500 medals, so claiming the challenge adds 15: 500 + 15 = 515.
        assertEquals(515, ann().medals);
        // Android key code 4 is Back.
        device.run("key 4");
        screen("Retos");
        assertTrue(shows("Apprentice"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job25")
    public void job25_publishPostsToTheFeedAndSendsTheGiftRequestOnlyWhenThePostWorks() {
        StandInServer.allowGift = true;
        goOnline();
        options();
        tap(500, 1504);                                                           // Themes: Ask friends
        screen("PublishEntry");
        // Turned on only after PublishEntry is showing, so the Share below is the request that
        // fails.
        StandInServer.feedDown = true;
        tap(500, 1164);                                                           // Share
        device.advance(1_500);
        // A failed post leaves the user on PublishEntry; the next assert checks that no gift was
        // recorded either.
        assertEquals("PublishEntry", device.screenName());
        assertTrue(server.feedPosts.isEmpty() && ann().gifts.isEmpty());

        StandInServer.feedDown = false;
        device.run("key 4");
        screen("Opciones");
        tap(500, 1504);
        screen("PublishEntry");
        tap(500, 1164);
        screen("Opciones");
        // The gift token reaches the server only after the post succeeds, so it is polled for.
        await(() -> !ann().gifts.isEmpty());
        String token = ann().gifts.get(0);
        assertTrue(token, token.matches("TA[A-Q]{10}"));
        assertEquals(1, server.feedPosts.size());
        String post = server.feedPosts.get(0);
        // The post is form-encoded: spaces become + and = becomes %3D, so the gift link reads
        // lxpgift%3D1001_ followed by the token.
        assertTrue(post, post.contains("name=Ann+needs+black+dice") && post.contains("lxpgift%3D1001_" + token));
        // The -1 limit keeps trailing empty pieces, so the piece count minus one is the exact
        // number of "caption=" occurrences.
        assertEquals(post, 1, post.split("caption=", -1).length - 1);            // one caption, all of it converted
    }

    @Test
    @Config(instrumentedPackages = "fresh.job26")
    public void job26_themeBoughtWithMedalsAndSet() {
        goOnline();
        options();
        // Each black die costs 75 medals here.
        assertTrue(shows("Unlock Casino") && shows("75 medals"));
        tap(500, 1329);
        tap(500, 1329);
        // Three purchases at 75 each: 500 - 3 × 75 = 275, which the server and the screen both
        // show.
        tap(500, 1329);                                                           // 3 black dice
        await(() -> shows("Unlock Snow"));                                        // the server's 94
        assertTrue(shows("275"));
        assertEquals(275, ann().medals);
        tap(575, 589);                                                            // the Casino theme
        // Choosing the theme sets the first reward slot to 1.
        assertEquals(1, ann().rewards[0]);
        tap(500, 1504);                                                           // no gifts (81 [0])
        // With no gifts to ask for, the tap does not leave Opciones.
        assertEquals("Opciones", device.screenName());
    }

    @Test
    @Config(instrumentedPackages = "fresh.job27")
    public void job27_emblemBoughtSetAndAskedAsAGift() {
        StandInServer.allowGift = true;
        goOnline();
        options();
        tap(498, 326);                                                            // Emblems
        assertTrue(shows("Unlock Circle") && shows("25 medals"));
        tap(500, 1329);
        await(() -> shows("Unlock Ring"));
        // One emblem at 25 medals: 500 - 25 = 475.
        assertEquals(475, ann().medals);
        tap(575, 589);                                                            // the Circle emblem
        assertEquals(1, ann().rewards[3]);
        tap(500, 1504);                                                           // Ask friends
        screen("PublishEntry");
        assertTrue(shows("Ann needs\nbasic crystals"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job28")
    public void job28_shopEquipsOwnedItemsBuysWithMedalsAndSendsPaidOnesToBilling() {
        goOnline();
        // Given before the shop opens, so the list is drawn with the hat already owned.
        server.giveExtra("1001", "gorro", false);
        options();
        tap(815, 326);                                                            // Shop
        for (String item : List.of("Gorro de fiesta", "Gafas de sol", "Corona", "Estrella", "Dragon", "Fichas de oro"))
            assertTrue(item, shows(item));                                        // the extras.php catalogue
        assertFalse(shows("Sombrero de bruja"));                                  // but its hidden "-bruja"
        // parse is called directly: the medal field " 75\r" must still read as 75.
        assertEquals(75, ExtraInfo.parse("corona,Corona,A,corona.swf,0,0,X, 75\r").medallas); // spaces around a number
        assertFalse(shows("50"));                                                 // the hat is owned
        // Tapping an owned item toggles whether it is equipped; the second tap below unequips it.
        tap(225, 619);
        assertEquals(List.of("gorro"), List.copyOf(ann().equipped));
        tap(225, 619);
        assertTrue(ann().equipped.isEmpty());
        tap(225, 1254);                                                           // sunglasses, 80 medals
        await(() -> ann().owned.contains("gafas") && !shows("80"));
        // 500 - 80 = 420 once the sunglasses are bought with medals.
        await(() -> shows("420"));
        tap(925, 619);                                                            // the dragon is paid
        screen("Initial");
        // An item with a paid price goes to billing rather than being bought with medals.
        assertTrue(device.billing().calls.contains("getBuyIntent dragon"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job29")
    public void job29_extraButtonOpensTheServersShopAndSendsTheChoice() {
        goOnline();
        // shows matches whole texts, so only a text that is exactly "3" passes.
        assertTrue(device.describe(), shows("3"));                                // the extra button (246, 249)
        tap(847, 1531);
        screen("Shop");
        await(() -> shows("Sombrero de bruja") && shows("Fichas lunares"));
        tap(775, 614);                                                            // the witch hat, 60 medals
        screen("OnlineDashboard");
        // The witch hat costs 60 medals: 500 - 60 = 440.
        await(() -> shows("440"));
        assertEquals(List.of("bruja"), ann().shopChoices);
        assertTrue(ann().owned.contains("bruja"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job30")
    public void job30_premiumPurchaseUnpaidGrantsNothingAndAForgedResultIsRefused() {
        goOnline();
        tap(735, 321);                                                            // the premium box
        screen("PremiumShop");
        tap(269, 1295);                                                           // 10 days
        screen("Initial");
        assertTrue(device.billing().calls.contains("getBuyIntent premium01"));
        // Starting a purchase grants nothing until a verified result comes back.
        assertEquals(0, ann().premium);

        // The purchase data is well formed, but the signature was not made with the game's key.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium01\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
        // Delivered the way the Play store would return it: the billing request code with
        // RESULT_OK.
        device.activity().onActivityResult(GooglePlayBillingV3.BILLING_INTENT_CODE, Activity.RESULT_OK, forged);
        device.advance(1_000);
        assertEquals("Initial", device.screenName());
        // A refused purchase is neither granted nor consumed.
        assertFalse(device.billing().calls.contains("consumePurchase"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job31")
    public void job31_bannerShownWithoutPremiumAndHiddenWithIt() {
        goOnline();
        // Without premium the banner is shown once online.
        await(() -> lanlelin.adView.getVisibility() == View.VISIBLE);
        server.setPremium("1001", 90_000);
        await(() -> lanlelin.adView.getVisibility() == View.GONE && shows("2 days"));
        device.advance(3_000);
        // Three more seconds pass to check that nothing brings the banner back.
        assertEquals(View.GONE, lanlelin.adView.getVisibility());
    }

    // ---- the user's steps ----

    /** Launches the game and signs Ann in through the login page. */
    private void goOnline() {
        // A fresh start in each test, because the game keeps its state in statics.
        device = Device.start();
        assertTrue(device.waitForScreen("Initial", 60_000));
        device.run("tap 275 1419");
        // Runs the login page with Ann's id, name and provider.
        device.run("login 1001 Ann google");
        assertTrue(device.waitForScreen("OnlineDashboard", 10_000));
        // The 500 medals come from the server, so seeing them means the login data arrived.
        await(() -> shows("500"));                                                // the medals: logged in
    }

    private void options() {
        tap(616, 1531);
        screen("Opciones");
    }

    private void screen(String name) {
        assertTrue(device.describe(), device.waitForScreen(name, 5_000));
    }

    private void tap(float x, float y) {
        // Float coordinates are written with a decimal point: tap(420, 1626) runs "tap 420.0
        // 1626.0".
        device.run("tap " + x + " " + y);
    }

    /** Opens Bob's card (the first invitation's first seat) and checks its two buttons. */
    private void assertCard(String friendButton, String blockButton) {
        tap(268, 1036);
        // Gives the card's panel time to open before its buttons are read.
        device.advance(500);
        assertTrue(device.describe(), shows(friendButton) && shows(blockButton));
    }

    private boolean shows(String text) {
        // Exact match on a whole text, not a substring.
        return device.texts().stream().anyMatch(t -> t.text.equals(text));
    }

    private void await(BooleanSupplier condition) {
        // Polls for up to 5 s, and the message dumps the screen on timeout.
        assertTrue(device.describe(), device.waitFor(condition, 5_000));
    }

    private User ann() {
        return server.user("1001");
    }

    /** The texts drawn in a rankings panel: its list is drawn just before its title. */
    private List<String> list(String title) {
        List<String> texts = new ArrayList<>();
        for (Device.Text t : device.texts()) {
            // Example: drawn texts "Top 10", "1", "Ana", "1500", "Friends" give list("Friends") =
            // [1, Ana, 1500]; any other title clears what came before it.
            if (t.text.equals(title)) return texts;
            if (List.of("Friends", "Top 10", "Hot players", "Weekly top").contains(t.text)) texts.clear();
            else texts.add(t.text);
        }
        // Reached when the requested title is never drawn.
        throw new AssertionError("no list " + title);
    }

    private List<String> names(String title) {
        // The filter keeps the drawn order, so the result is the ranking order.
        return list(title).stream().filter(List.of("Ana", "Bruno", "Carmen la Bruja", "Diego", "Ann")::contains).toList();
    }

    private static String str(ByteBuffer b) {
        // The 16-bit length counts the closing 0: "Ann" is 4, then 3 text bytes; the trailing
        // get() skips the 0.
        byte[] s = new byte[b.getShort() - 1];
        b.get(s).get();
        return new String(s, UTF_8);
    }

    /** Someone else online: a bare client of the game protocol (an id starting with a digit has a player card). */
    private final class Person implements Closeable {
        private final Socket socket;
        private final DataInputStream in;

        Person(String id, String name) throws IOException {
            // The timeout stops read from blocking more than 10 s when an expected frame never
            // arrives.
            socket = new Socket("127.0.0.1", server.gamePort());
            socket.setSoTimeout(10_000);
            in = new DataInputStream(socket.getInputStream());
            // Bob logs in right away with a frame shaped like the game's own login, so the server
            // knows him before any other frame.
            send((byte) 252, (byte) 2, id, name, "-", 0, "standin");
        }

        /** One frame: a Byte is a byte, an Integer an int32, a String a str. */
        void send(Object... fields) throws IOException {
            // The body is built in full first because its size has to go out before it.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (Object f : fields) {
                // write(int) keeps only the low 8 bits, so each Byte becomes one byte.
                if (f instanceof Byte) b.write((Byte) f);
                else if (f instanceof Integer) b.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((Integer) f).array());
                else {
                    byte[] s = ((String) f).getBytes(UTF_8);
                    // Strings go out as length + 1 in two little-endian bytes, the UTF-8 bytes,
                    // then 0: "1001" becomes 5, 0, '1', '0', '0', '1', 0.
                    b.write(s.length + 1);
                    b.write((s.length + 1) >> 8);
                    b.writeBytes(s);
                    b.write(0);
                }
            }
            OutputStream out = socket.getOutputStream();
            // The frame starts with the body size as two little-endian bytes; only its low 16 bits
            // are sent.
            out.write(b.size());
            out.write(b.size() >> 8);
            b.writeTo(out);
            out.flush();
        }

        /** The body (after the code) of the next frame with this code; other frames are skipped. */
        ByteBuffer read(int code) throws IOException {
            while (true) {
                // Reads the two-byte little-endian length, then exactly that many bytes of the
                // body.
                byte[] p = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
                in.readFully(p);
                // Empty frames and frames with other codes are dropped; the buffer starts just
                // after the code byte and reads little-endian.
                if (p.length > 0 && (p[0] & 255) == code) return ByteBuffer.wrap(p, 1, p.length - 1).order(ByteOrder.LITTLE_ENDIAN);
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the socket ends Bob's connection to the server.
            socket.close();
        }
    }
}
