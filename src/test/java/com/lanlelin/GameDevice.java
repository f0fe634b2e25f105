package com.lanlelin;

import static org.junit.Assert.fail;

import com.lanlelin.game.GameParams;
import com.lanlelin.ui.vubeph.VubephDrawable2D;

import java.util.Locale;

import standin.device.Device;

/**
 * The game on the Device, and taps on what it shows. The game keeps its state in statics, so a test
 * that starts it asks for a sandbox of its own (a distinct instrumentedPackages entry).
 */
final class GameDevice {
    private GameDevice() {
    }

    /** Launches the game and waits for its start screen. */
    static Device start() {
        Device device = Device.start();
        if (!device.waitForScreen("Initial", 60_000)) fail("no start screen:\n" + device.run(""));
        return device;
    }

    /** Taps the text or thing shown with this label (e.g. "piece Red 1"). */
    static String tap(Device device, String label) {
        for (Device.Text t : device.shown())
            if (t.text.equals(label)) return tapAt(device, t.x, t.y);
        throw new AssertionError("\"" + label + "\" is not shown:\n" + device.run(""));
    }

    /** Taps the middle of a control (one with an image and no text). */
    static String tap(Device device, VubephDrawable2D control) {
        float x = control.width / 2, y = control.height / 2;
        for (VubephDrawable2D d = control; d != null; d = d.parent2D) {
            x += d.getX() - d.getPX();
            y += d.getY() - d.getPY();
        }
        return tapAt(device, x, y);
    }

    /** Taps piece i (colour i / 4) where the device shows it, on the turned and scaled board. */
    static String tapPiece(Device device, int i) {
        return tap(device, "piece " + GameParams.colorName(i / 4) + " " + (i % 4 + 1));
    }

    private static String tapAt(Device device, float x, float y) {
        return device.run(String.format(Locale.ROOT, "tap %.1f %.1f", x, y));
    }
}
