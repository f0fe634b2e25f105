// Stand-in for a phone in a person's hand (NOT a real device): the Robolectric test that holds one
// interactive session of the game, reading commands from System.in and printing to System.out.
// Started by Main; its name does not match Surefire's test patterns, so `mvn test` never runs it.
package standin.device;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Device.QUALIFIERS)
public class DeviceSession {
    @Test
    public void play() {
        Device.start(new File("target/phone")).session(System.in, System.out, true); // the phone's files stay there
    }
}
