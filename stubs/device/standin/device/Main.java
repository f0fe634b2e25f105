// Stand-in for switching on the phone (NOT a real device): starts one interactive session of the
// game under Robolectric (DeviceSession) through JUnitCore. Start it in its own JVM with
//   -Djdk.net.hosts.file=target/standin/hosts -Djavax.net.ssl.trustStore=target/standin/truststore.p12
// (the README's exec:exec@device command does), so the game's host names resolve to this machine.
package standin.device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Main {
    /** Names the game reaches; all of them are this machine unless the stand-in server says otherwise. */
    static final String HOST_NAMES = "boardgame.example game-server.example cdn.example assets.example "
            + "game-images.example apps.example apps.facebook.com graph.facebook.com";

    public static void main(String[] args) throws IOException {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts == null) {
            // Read once, when the JVM first resolves a name: this works only if nothing did so before.
            hosts = "target/standin/hosts";
            System.setProperty("jdk.net.hosts.file", hosts);
            System.err.println("device: -Djdk.net.hosts.file not given; using " + hosts);
        }
        File file = new File(hosts);
        if (!file.exists()) { // the stand-in server writes its own when it starts
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("127.0.0.1 localhost " + HOST_NAMES + "\n").getBytes(StandardCharsets.US_ASCII));
        }
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (trust != null && !new File(trust).exists()) {
            // Not made yet (the stand-in server makes it): HTTPS to the game's hosts then fails.
            System.err.println("device: no " + trust + " yet; start the stand-in server for HTTPS");
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }

        Result result = JUnitCore.runClasses(DeviceSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println("device: the session ended with an error:");
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
