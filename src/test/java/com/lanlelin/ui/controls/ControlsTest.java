package com.lanlelin.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlelin.net.Link;
import com.lanlelin.net.ServerLink;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.offline.ColorSelection2P;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.device.Device;

/**
 * BasicButton and ConfirmQuery, through screens that use them. The game keeps its state in
 * statics, so each test asks for a sandbox of its own (a distinct instrumentedPackages entry).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class ControlsTest {
    private Device device;

    @Before
    public void startGame() {
        device = Device.start();
        assertTrue("no start screen", device.waitForScreen("Initial", 60_000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.controls.disabled")
    public void aDisabledButtonDoesNotAnswer() {
        device.run("tap 725 1419"); // Offline
        device.run("tap 500 879");  // New game
        device.run("tap 500 1514"); // Done: two players, 10 s
        device.run("tap 375 850");  // CPU for red/yellow; blue/green already is, so Done is disabled
        assertTrue(ColorSelection2P.btn02cpu.selected);

        device.run("tap 500 1400"); // Done
        assertEquals("a disabled Done answered", "ColorSelection2P", device.screenName());

        device.run("tap 200 850");  // human for red/yellow: Done is enabled again and answers
        device.run("tap 500 1400");
        assertEquals("DifficultySelection", device.screenName());
    }

    @Test
    @Config(instrumentedPackages = "fresh.controls.confirm")
    public void confirmQueryAnswersTrueForItsFirstButtonAndFalseForItsSecond() throws Exception {
        // The kernel completes the connection to a listening socket; nothing needs to answer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Link.mainport = server.getLocalPort();
            Initial.ServerAddress = "127.0.0.1";
            Initial.ServerWwwAddress = "127.0.0.1:1"; // the extras catalogue is refused at once
            try (Writer w = new OutputStreamWriter(device.activity().openFileOutput("StoredId", 0))) {
                w.write("u1:Ana:tok:0:google");
            }
            device.run("tap 275 1419"); // Online
            assertTrue(device.waitForScreen("OnlineDashboard", 10_000));

            device.run("key 4");        // Back asks "Disconnect?" (Yes / No)
            assertEquals("ConfirmQuery", device.screenName());
            tap("No");
            assertEquals("OnlineDashboard", device.screenName());
            assertTrue("No disconnected", ServerLink.connected);

            device.run("key 4");
            tap("Yes");
            assertEquals("Initial", device.screenName());
            assertFalse("Yes did not disconnect", ServerLink.connected);
        }
    }

    private void tap(String text) {
        Device.Text t = device.texts().stream().filter(x -> x.text.equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no \"" + text + "\" on " + device.run("")));
        device.run("tap " + t.x + " " + t.y);
    }
}
