package com.lanlelin.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanlelin.ui.controls.online.GameInfo;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.online.OnlineDashboard;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.device.Device;

/**
 * The link to the game server, against a socket on this machine playing the server. The game keeps
 * its state in statics, so each test asks for a sandbox of its own (a distinct instrumentedPackages
 * entry).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class ServerLinkTest {
    private ServerSocket server;
    private Socket client;
    private Device device;

    @Before
    public void startGame() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10_000);
        Link.mainport = server.getLocalPort();
        Initial.ServerAddress = "127.0.0.1";
        Initial.ServerWwwAddress = "127.0.0.1:1"; // the extras catalogue is refused at once
        device = Device.start();
        assertTrue(device.waitForScreen("Initial", 60_000));
        try (Writer w = new OutputStreamWriter(device.activity().openFileOutput("StoredId", 0))) {
            w.write("u1:Ana:tok9:1234567:google"); // id:name:token:expires:provider, as the login page stores it
        }
    }

    @After
    public void closeServer() throws IOException {
        if (client != null) client.close();
        server.close();
    }

    @Test
    @Config(instrumentedPackages = "fresh.link.login")
    public void loginFrameIsSentAndADashboardFrameReachesTheDashboard() throws IOException {
        goOnline();

        ByteBuffer login = ByteBuffer.wrap(readFrame()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(252, login.get() & 0xFF); // PROTOCOL
        assertEquals(2, login.get());          // PLATFORM_ANDROID
        assertEquals("u1", string(login));
        assertEquals("Ana", string(login));
        assertEquals("tok9", string(login));
        assertEquals(1234567, login.getInt());
        assertEquals("google", string(login));
        assertFalse("bytes after the provider", login.hasRemaining());

        send(new Body(22).i(42)); // GLOBALDATA: 42 games in all
        assertTrue(device.waitFor(() -> shows("Available 0 / 42"), 5_000));
        assertEquals(ServerLink.States.Dashboard, ServerLink.state);

        GameInfo card0 = OnlineDashboard.getSingleton().gameList[0];
        send(new Body(24).i(5).b(1).i(2).i(10).i(100).s("Bob").s("u2").i(5).i(-1)); // game 5 fills card 0
        assertTrue(device.waitFor(() -> card0.id == 5 && shows("10 seg."), 5_000));
        send(new Body(25).i(5));  // game 5 is gone
        assertTrue("the first card kept a forgotten game", device.waitFor(() -> card0.id == -2 && !shows("10 seg."), 5_000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.link.room")
    public void roomFramesReachTheWaitingRoomAndAThrowingHandlerDoesNotDesyncTheNext() throws IOException {
        goOnline();
        joinRoom();
        assertEquals(ServerLink.States.Waiting, ServerLink.state);

        send(new Body(0).b(0).s("hola amigos")); // chat from seat 0 (the dashboard has no code 0)
        assertTrue(device.waitFor(() -> shows("hola amigos"), 5_000));

        send(new Body(12).b(200));               // seat 200 left: OnWaitingManager throws on the slot
        send(new Body(0).b(0).s("sigo aqui"));
        assertTrue("the frame after a throwing handler was lost", device.waitFor(() -> shows("sigo aqui"), 6_000));
        assertTrue(ServerLink.connected);
    }

    @Test
    @Config(instrumentedPackages = "fresh.link.error")
    public void aDroppedOrRefusedConnectionShowsTheErrorThenTheStartScreen() throws IOException {
        goOnline();
        joinRoom();
        Set<Thread> before = linkHelpers();
        client.close(); // the server goes away while the client is silent in the room
        assertTrue("the drop went unnoticed", device.waitForScreen("ConnectionErrorMessage", 10_000));
        assertTrue(device.waitForScreen("Initial", 10_000));

        goOnline();     // again, and this time the server goes away in the middle of a frame
        joinRoom();
        client.getOutputStream().write(new byte[] {10, 0, 22});
        client.getOutputStream().flush();
        client.close();
        assertTrue("the drop inside a frame went unnoticed", device.waitForScreen("ConnectionErrorMessage", 10_000));
        assertTrue(device.waitForScreen("Initial", 10_000));
        assertTrue("a link's helper thread outlived its socket",
                device.waitFor(() -> before.containsAll(linkHelpers()), 3_000));

        server.close(); // and is not there when the user tries again
        device.run("tap 275 1419"); // Online
        assertTrue("no error for the refused connection", device.waitForScreen("ConnectionErrorMessage", 10_000));
        assertTrue(device.waitForScreen("Initial", 10_000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.link.network")
    public void losingTheNetworkClosesTheLinkWithTheError() throws IOException {
        goOnline();

        device.activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue("no error for the lost network", device.waitForScreen("ConnectionErrorMessage", 5_000));
        assertFalse(ServerLink.connected);
        client.setSoTimeout(5_000); // an open link times this out
        InputStream in = client.getInputStream();
        while (in.read() >= 0) { } // the frames sent so far, then the end: the client closed the socket
    }

    // ---- the server's side ----

    /** The threads running a link's once-a-second helper (Link's only anonymous class). */
    private static Set<Thread> linkHelpers() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(Link.class.getName() + "$1")))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    private void goOnline() throws IOException {
        device.run("tap 275 1419"); // Online, with the stored id
        client = server.accept();
        assertTrue(device.waitForScreen("OnlineDashboard", 10_000));
    }

    /** JOIN_RESULT: game 7, individual, 2 seats, 10 s turns; Ana on seat 0, seat 1 empty. */
    private void joinRoom() throws IOException {
        send(new Body(27).i(7).b(1).i(2).i(10)
                .i(100).s("Ana").s("u1").i(5).s("e1").s("").s("")
                .i(-1));
        assertTrue(device.waitForScreen("Game", 10_000));
    }

    private byte[] readFrame() throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    private static String string(ByteBuffer frame) {
        byte[] text = new byte[frame.getShort() - 1];
        frame.get(text);
        assertEquals("string not ended by 0", 0, frame.get());
        return new String(text, UTF_8);
    }

    private void send(Body body) throws IOException {
        byte[] b = body.out.toByteArray();
        client.getOutputStream().write(new byte[] {(byte) b.length, (byte) (b.length >> 8)});
        client.getOutputStream().write(b);
        client.getOutputStream().flush();
    }

    /** A frame body: the code, then bytes, little-endian int32s and strings (length + 1, bytes, 0). */
    private static final class Body {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Body(int code) {
            out.write(code);
        }

        Body b(int v) {
            out.write(v);
            return this;
        }

        Body i(int v) {
            for (int shift = 0; shift < 32; shift += 8) out.write(v >> shift);
            return this;
        }

        Body s(String v) {
            byte[] text = v.getBytes(UTF_8);
            out.write(text.length + 1);
            out.write((text.length + 1) >> 8);
            out.writeBytes(text);
            out.write(0);
            return this;
        }
    }

    private boolean shows(String text) {
        return device.texts().stream().anyMatch(t -> t.text.contains(text));
    }
}
