/*
 * Checks the start screen: the rate prompt, whose schedule comes from a RateSuggest file written
 * before the game starts and read back afterwards; the Back key, which must exit with status 0
 * after showing Exiting; and the volume keys. Each test starts the game in its own sandbox.
 */
package com.lanlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import standin.device.Device;

/** Jobs 3 (rate prompt), 4 (quit) and 5 (volume keys) on the start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class StartScreenTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A user whose last prompt (2-day interval) was 3 days ago gets the prompt 3 s after the start. */
    private Device startPrompted() throws IOException {
        // Written to the app's private storage before the game starts: the last prompt time in
        // milliseconds on the first line, then the interval in days. Three days against a 2-day
        // interval makes the prompt due.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("RateSuggest", Context.MODE_PRIVATE)) {
            out.write(((System.currentTimeMillis() - 3 * DAY) + "\n2\n").getBytes(StandardCharsets.UTF_8));
        }
        Device device = GameDevice.start();
        // On failure, the message carries what device.run("") returns.
        assertTrue("no rate prompt: " + device.run(""), device.waitForScreen("ConfirmQuery", 10_000));
        return device;
    }

    private static List<String> rateSuggest() throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().openFileInput("RateSuggest"), StandardCharsets.UTF_8))) {
            return r.lines().collect(Collectors.toList());
        }
    }

    @Test
    @Config(instrumentedPackages = "fresh.job3")
    public void rateOpensTheMarketPageAndNeverAsksAgain() throws IOException {
        Device device = startPrompted();
        GameDevice.tap(device, "Rate");

        // Robolectric records started activities, so the Rate button's intent can be read back
        // here.
        Intent market = shadowOf(device.activity()).getNextStartedActivity();
        assertNotNull("no activity started", market);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.lanlelin.main", market.getDataString());
        // After Rate, the first line becomes DONE and the prompt never returns.
        assertEquals("DONE", rateSuggest().get(0));
        assertTrue(device.waitForScreen("Initial", 5_000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job3b")
    public void laterDoublesTheInterval() throws IOException {
        Device device = startPrompted();
        long tapped = System.currentTimeMillis();
        GameDevice.tap(device, "Later");

        List<String> file = rateSuggest();
        // Later doubles the 2-day interval to 4.
        assertEquals("4", file.get(1));
        assertTrue("the prompt time was not renewed: " + file, Long.parseLong(file.get(0)) >= tapped);
        assertNull("Later opened something", shadowOf(device.activity()).getNextStartedActivity());
        assertTrue(device.waitForScreen("Initial", 5_000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job4")
    public void backShowsExitingThenExitsWithZero() {
        Device device = GameDevice.start();
        // One-element arrays let the anonymous SecurityManager hand back what it saw.
        int[] status = {-1};
        String[] shown = {null};
        SecurityManager before = System.getSecurityManager();
        // System.exit asks checkExit first; throwing here stops the exit, so the test JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() { // exit() is asked, the JVM goes on
            @Override
            public void checkExit(int code) {
                status[0] = code;
                // The screen is captured at the moment of the exit, when Exiting should still be
                // showing.
                shown[0] = device.describe();
                throw new SecurityException("exit(" + code + ")");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            device.run("key 4");
            device.advance(5_000);
        } catch (SecurityException exited) {
            // Exiting's Finish() came through
        } finally {
            // Restored in finally so the following tests run with the usual security manager.
            System.setSecurityManager(before);
        }
        assertEquals("System.exit status", 0, status[0]);
        assertTrue(shown[0], shown[0].startsWith("screen Exiting\n") && shown[0].contains("\"Exiting...\""));
    }

    @Test
    @Config(instrumentedPackages = "fresh.job5")
    public void volumeKeysStepTheMusicVolume() {
        Device device = GameDevice.start();
        AudioManager audio = (AudioManager) device.activity().getSystemService(Context.AUDIO_SERVICE);
        // Starts from 5 so each step is visible: key 24 (volume up) gives 6, then two key 25
        // presses (volume down) give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        device.run("key 24");
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        device.run("key 25");
        device.run("key 25");
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
