package standin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.Root;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Smoke test of the device stand-in: the game starts, leaves its splash and shows its start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class DeviceStartTest {
    @Test
    public void startsOnTheInitialScreen() {
        Device device = Device.start();
        assertTrue("the start screen did not show within 60 s",
                device.waitForScreen("Initial", 60_000));
        assertTrue(Root.current instanceof Initial);
        assertEquals("Initial", device.screenName());
        assertFalse("the start screen shows no text", device.texts().isEmpty());

        // An empty command sends no input and only returns the described screen.
        String shown = device.run("");
        System.out.print(shown);
        // The heading is followed by lines indented two spaces, so this prefix proves at least one
        // line is shown.
        assertTrue(shown, shown.startsWith("screen Initial\n  "));
        assertTrue("billing was not asked for purchases", device.billing().calls.contains("getPurchases inapp"));
    }
}
